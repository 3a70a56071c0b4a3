/*
 * Empty marker interface that declares no members.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

interface ISystemRecord
