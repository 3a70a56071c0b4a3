/*
 * Holds the host and credentials for the whole process in one lazily created instance. create
 * fills the fields and the getters read them back, so they return null until create has run.
 */
package com.ixrenix.enginesdk.http.common;

import com.ixrenix.enginesdk.utils.StringUtil;

public final class Auth {
    private static Auth mAuth = null;
    private String accessKey;
    private String host;
    private String account;
    private String accountId;

    private Auth() {
    }

    /**
     * The check and the creation both happen under the class lock, so threads racing on the first
     * call all get the same instance.
     */
    public static Auth getInstance() {
        synchronized (Auth.class) {
            if (mAuth == null) {
                mAuth = new Auth();
            }
            return mAuth;
        }
    }

    /**
     * Only the key is checked for blank; a null uri throws NullPointerException at endsWith, and
     * account or accountId may be null.
     */
    public void create(String uri, String accessKey, String accountId, String account) {
        if (StringUtil.isBlank(accessKey)) {
            throw new IllegalArgumentException("empty key");
        }
        // Drops one trailing slash so a path starting with "/" can be appended directly, e.g. "h/"
        // becomes "h" and joins to "h/api/ai/auth/login"; "h//" keeps one slash.
        this.host = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
        this.account = account;
        this.accountId = accountId;
        this.accessKey = accessKey;
    }

    public String getAccount() {
        return account;
    }

    public String getHost() {
        return host;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getAccountId() {
        return accountId;
    }
}
