/*
 * A marker interface with no members, implemented by the storage exception classes.
 */
package com.ixrenix.apaas.servicese.storageservice.exception

interface OSSException {
}
