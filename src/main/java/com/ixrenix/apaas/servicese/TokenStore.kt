/*
 * Holds the current auth tokens in memory in volatile fields that only this object's methods can
 * set. Only `token` is persisted, under key "token" in the "default" SPUtils file. `saveSpToken`
 * writes it, `getSpStoreToken` reloads it into memory, and `clearToken` blanks the stored copy.
 */
package com.ixrenix.apaas.servicese

import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils

object TokenStore {
    /**
     * Volatile makes each field's latest write visible across threads. `store` writes the fields
     * one at a time, though, so a reader can see a mix of old and new values.
     */
    @Volatile
    var token: String = ""
        private set

    @Volatile
    var tokenExpires: String = ""
        private set

    @Volatile
    var refreshToken: String = ""
        private set

    @Volatile
    var openAuthToken: String = ""
        private set

    /**
     * `openAuthToken` defaults to "", so calling this overload with three arguments also clears
     * any stored open-auth token.
     */
    fun store(token: String, tokenExpires: String, refreshToken: String, openAuthToken: String = "") {
        this.token = token
        this.tokenExpires = tokenExpires
        this.refreshToken = refreshToken
        this.openAuthToken = openAuthToken
    }

    fun clear() {
        this.token = ""
        this.tokenExpires = ""
        this.refreshToken = ""
        this.openAuthToken = ""
    }

    //=============================存本地sp=========
    fun saveSpToken(){
        SPUtils.putString(ApplicationContext.context, "default","token", token)
    }

    fun getSpStoreToken() : String{
        // Overwrites the in-memory token with the persisted one, which is "" when nothing was
        // saved.
        token= SPUtils.getString(ApplicationContext.context, "default","token", "")
        return token
    }

    fun clearToken(){
        // Blanks only the persisted token; the in-memory fields stay as they are.
        SPUtils.putString(ApplicationContext.context, "default","token", "")
    }
    //==================================================


    //重载store方法，仅处理token和refreshToken
    fun store(token: String, refreshToken: String) {
        // Leaves `tokenExpires` and `openAuthToken` at their previous values.
        this.token = token
        this.refreshToken = refreshToken
    }

    //重载store方法，仅处理token
    fun store(token: String) {
        // Updates only `token`; the refresh token and expiry keep their earlier values.
        this.token = token
    }

    fun storeAuthToken(authToken : String){
        this.openAuthToken = authToken
    }
}
