/*
 * Sealed marker shared by persistence errors, allowing exhaustive when checks over them.
 */
package com.ixrenix.apaas.engine.persistence.exception

sealed interface EnginePersistenceException
