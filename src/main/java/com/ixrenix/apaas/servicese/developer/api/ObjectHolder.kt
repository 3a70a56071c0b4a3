package com.ixrenix.apaas.servicese.developer.api

/**
 * Builds one instance from the registered factory on the first get(); later calls reuse it even
 * after set() is called again, and get() stays null until a factory exists.
 */
class ObjectHolder<T> {

    private var factory: (() -> T)? = null
    private var instance: T? = null

    fun set(factory: () -> T) {
        this.factory = factory
    }

    fun get(): T? {
        if (instance == null && factory != null) {
            // A factory returning null leaves instance null, so the next get() invokes it again.
            instance = factory?.invoke()
        }
        return instance
    }
}
