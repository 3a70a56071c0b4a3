/*
 * String keys for login configuration values and for data passed around the enterprise selection
 * steps.
 */
package com.ixrenix.apaas.android.login;

public class LoginConfigConstant {

    // 配置
    public static final String USER_AGREED = "user_agreed";
    public static final String USER_AGREEMENT = "app_user_agreement_new";
    public static final String AGREEMENT_CONTENT = "app_agreements";
    public static final String LOGIN_MODULE = "apaas_login_module";
    public static final String RE_INSTALL = "re_install";
    public static final String DEFAULT_ENT = "default_enterprise_name";

    /**
     * Keys for a backup enterprise, the select and confirm markers, and the account and password
     * picked during enterprise selection.
     */
    public static final String BACKUP_ENT_TAG = "backupEnt";
    public static final String FROM_ENT_SELECT = "from_ent_select";
    public static final String FROM_ENT_CONFIRM = "from_ent_confirm";
    public static final String SELECT_ENT_ACCOUNT = "select_ent_account";
    public static final String SELECT_ENT_PASSWORD = "select_ent_password";
}
