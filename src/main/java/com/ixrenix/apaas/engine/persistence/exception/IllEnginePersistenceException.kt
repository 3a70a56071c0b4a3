/*
 * Exception with a fixed empty-persistence message, marked as EnginePersistenceException.
 */
package com.ixrenix.apaas.engine.persistence.exception

class IllEnginePersistenceException : Exception("enginePersistence is empty"),
    EnginePersistenceException
