/*
 * Login stores a fresh instance in the shared volatile companion field, and logout sets that field
 * back to null.
 */
package com.ixrenix.apaas.service.business

class BusinessService {

    companion object {
        @Volatile
        var businessService: BusinessService? = null
    }

    fun userLogin() {
        businessService = BusinessService()
    }

    fun userLogout() {
        businessService = null
    }
}
