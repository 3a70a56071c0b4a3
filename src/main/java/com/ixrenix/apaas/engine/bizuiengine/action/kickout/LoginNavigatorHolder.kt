/*
 * Holds one LoginNavigator: a later register replaces the earlier one, and get returns null until
 * one is registered.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.kickout

object LoginNavigatorHolder {

    @Volatile
    private var navigator: LoginNavigator? = null

    fun register(navigator: LoginNavigator) {
        this.navigator = navigator
    }

    fun get(): LoginNavigator? {
        return this.navigator
    }
}
