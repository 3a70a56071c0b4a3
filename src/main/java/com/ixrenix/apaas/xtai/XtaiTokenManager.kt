/*
 * Caches a login token in memory and in a multi-process MMKV store, and logs in again with the
 * stored username and password when the token is missing or expired. Callers first store
 * credentials with storeCredentials. getValidToken then returns the cached token without locking,
 * or re-checks under a mutex and calls doLogin, whose result updateToken writes to both memory and
 * MMKV. The token and expiry are loaded from MMKV once, when the object initializes, and clear
 * drops them but keeps the credentials.
 */
package com.ixrenix.apaas.xtai

import com.tencent.mmkv.MMKV
import com.ixrenix.apaas.xtai.exception.XtaiAuthException
import com.ixrenix.apaas.xtai.model.LoginData
import com.ixrenix.apaas.xtai.model.LoginRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object XtaiTokenManager {

    private const val KV_ID = "xtai_credentials"
    private const val KEY_TOKEN = "xtai_token"
    private const val KEY_EXPIRES = "xtai_token_expires"
    private const val KEY_USERNAME = "xtai_username"
    private const val KEY_PASSWORD = "xtai_password"

    /**
     * Makes concurrent callers with an expired token run one login; the others wait and then reuse
     * the new token.
     */
    private val refreshMutex = Mutex()

    private val kv: MMKV by lazy {
        MMKV.mmkvWithID(KV_ID, MMKV.MULTI_PROCESS_MODE)
    }

    /**
     * Volatile so the lock-free fast path sees token and expiry written under refreshMutex.
     */
    @Volatile
    private var token: String? = kv.decodeString(KEY_TOKEN)
    @Volatile
    private var expiresAt: Long = kv.decodeLong(KEY_EXPIRES, 0L)

    /**
     * Read from and written to MMKV on each access; an empty string means unset, which doLogin
     * rejects.
     */
    private var username: String
        get() = kv.decodeString(KEY_USERNAME, "") ?: ""
        set(value) { kv.encode(KEY_USERNAME, value) }

    private var password: String
        get() = kv.decodeString(KEY_PASSWORD, "") ?: ""
        set(value) { kv.encode(KEY_PASSWORD, value) }

    /** 存储账号密码（由 XtaiClient.init 调用） */
    fun storeCredentials(user: String, pwd: String) {
        username = user
        password = pwd
    }

    /** 检查 token 是否有效 */
    fun isTokenValid(): Boolean = getCachedToken() != null

    /** 获取缓存的 token（无锁，Volatile 读） */
    private fun getCachedToken(): String? {
        val t = token
        // Expiry is compared as epoch milliseconds; an empty token or an expiresAt of 0 counts as
        // absent.
        if (t != null && t.isNotEmpty() && expiresAt > System.currentTimeMillis()) {
            return t
        }
        return null
    }

    /**
     * 获取有效 token，如果过期则自动刷新。
     * 使用 Mutex 防止并发重复刷新（Thundering herd）。
     */
    suspend fun getValidToken(): Result<String> {
        // 快速路径：已有有效 token
        getCachedToken()?.let { return Result.success(it) }

        // 慢速路径：Mutex 加锁后 double-check（关键！防止 TOCTOU 竞态）
        return refreshMutex.withLock {
            // 加锁后重新检查，因为等待锁期间其他协程可能已完成刷新
            getCachedToken()?.let { return@withLock Result.success(it) }

            // Result.map leaves a login failure untouched, so the token is stored only on success.
            doLogin().map { loginData ->
                updateToken(loginData.token, loginData.tokenExpires)
                loginData.token
            }
        }
    }

    /** 执行登录请求 */
    suspend fun doLogin(): Result<LoginData> {
        val user = username
        val pwd = password
        if (user.isEmpty() || pwd.isEmpty()) {
            return Result.failure(XtaiAuthException("未初始化账号凭证，请先调用 XtaiClient.init()"))
        }

        return try {
            val response = XtaiHttpClient.login(LoginRequest(user, pwd))
            response.data?.let { Result.success(it) }
                ?: Result.failure(XtaiAuthException("登录返回 data 为空"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** 更新内存 + MMKV 中的 token 信息 */
    private fun updateToken(t: String, expiresStr: String) {
        token = t
        // The server value is taken as absolute epoch milliseconds, not a duration; a non-numeric
        // string makes toLong throw and selects the fallback.
        expiresAt = try {
            expiresStr.toLong()
        } catch (e: Exception) {
            System.currentTimeMillis() + 3600_000L // 1小时后过期
        }
        kv.encode(KEY_TOKEN, token)
        kv.encode(KEY_EXPIRES, expiresAt)
    }

    /** 清除所有凭证 */
    fun clear() {
        // Credentials are kept, so the next getValidToken can log in again.
        token = null
        expiresAt = 0L
        kv.remove(KEY_TOKEN)
        kv.remove(KEY_EXPIRES)
    }
}
