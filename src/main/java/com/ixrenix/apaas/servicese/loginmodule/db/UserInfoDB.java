/*
 * Persists login history in a local greenDAO SQLite database named UserInfo.db. It keeps the
 * tenants and positions chosen per account, the last login record, the last login environment
 * settings, and a per-environment table of saved credentials. Most database access goes through
 * open(), which lazily builds one shared helper and session under the class lock. close() tears
 * both down, and the next open() reopens them. Reads of the last login environment come from a
 * static cache that writes to that table, deleteAll() and close() clear first. Per-environment
 * passwords are stored DES-encrypted and decrypted only on the single-row read. Some results are
 * handed to UpdateAutoLogin instead of being written.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ixrenix.apaas.sendqueue.DaoMaster;
import com.ixrenix.apaas.sendqueue.DaoSession;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.ChoicePositionDao;
import com.ixrenix.apaas.servicese.loginmodule.EntHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.Position;
import com.ixrenix.apaas.servicese.loginmodule.Tenant;
import com.ixrenix.apaas.servicese.loginmodule.UpdateAutoLogin;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.DesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class UserInfoDB {

    public static boolean isOnUpgrade = false;

    // Cache for getLastLoginEntInfo().
    // Invalidated on any write to LastLoginEntHistory.
    private static volatile LastLoginEntHistory sLastLoginEntCache = null;

    /**
     * Package-visible so other classes in this package can force the next getLastLoginEntInfo() to
     * query the database again. It must run before any write to the last-login-environment table,
     * or a stale row could be served.
     */
    static void invalidateLastLoginEntCache() {
        sLastLoginEntCache = null;
    }

    /**
     * Created once by open() and shared by every caller until close() closes it and sets it to
     * null.
     */
    private volatile static UserDBDaoMaster.DevOpenHelper openHelper;
    /**
     * The single session that open() caches. The variant that takes a database builds its own
     * session and never stores it here.
     */
    private volatile static DaoSession daoSession;

    /**
     * Synchronized on the class, so two threads calling open() for the first time still create
     * only one helper and one session. The writable database is opened only when the session is
     * first built.
     */
    private static synchronized DaoSession open() {
        if (openHelper == null) {
            openHelper = new UserDBDaoMaster.DevOpenHelper(ApplicationContext.Companion.getContext(), "UserInfo.db");
        }
        if (daoSession == null) {
            daoSession = new DaoMaster(openHelper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    /**
     * Wraps a caller-supplied database in a new, uncached session on every call, so the shared
     * daoSession is never touched. The helper is still created if missing, so a later close() has
     * something to close.
     */
    private static synchronized DaoSession open(org.greenrobot.greendao.database.Database db) {
        if (openHelper == null) {
            openHelper = new UserDBDaoMaster.DevOpenHelper(ApplicationContext.Companion.getContext(), "UserInfo.db");
        }
        return new DaoMaster(db).newSession();
    }

    /**
     * Order matters: the cache is cleared first so no entity from the old session outlives it. The
     * session is then cleared of its cached entities before the helper closes the underlying
     * database. Both fields go back to null, so the next open() starts fresh.
     */
    public static synchronized void close() {
        invalidateLastLoginEntCache();
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    /**
     * The key is the plain concatenation of the three arguments, e.g. account "a1", tenant "t2",
     * name "N" give "a1t2N". Saving the same triple again replaces that row and only refreshes its
     * time.
     */
    public static void saveChoiceTenant(String accountCode, String choiceTenantCode, String choiceTenantName) {
        ChoiceTenantHistory choiceTenantHistory = new ChoiceTenantHistory(
                accountCode + choiceTenantCode + choiceTenantName,
                accountCode,
                choiceTenantCode,
                choiceTenantName,
                TrueTimeService.getTime());

        open().insertOrReplace(choiceTenantHistory);
    }

    /**
     * Returns every tenant ever chosen by this account as an array, which is empty when there are
     * none. No ordering is applied.
     */
    public static ChoiceTenantHistory[] getChoiceTenant(String accountCode) {
        return open().queryBuilder(ChoiceTenantHistory.class).where(ChoiceTenantHistoryDao.Properties.AccountCode.eq(accountCode))
                .list().toArray(new ChoiceTenantHistory[0]);
    }

    /**
     * Keyed by account + tenant code + position ID, so re-choosing a position overwrites its
     * stored tokens and expiry instead of adding a row. accountInfo must be non-null because its
     * raw JSON is stored as text.
     */
    public static void saveChoicePosition(String accountCode, String choiceTenantCode, String choicePositionID, AccountInfo accountInfo, String refreshToken, String token, String tokenExpires) {
        ChoicePositionHistory choicePositionHistory = new ChoicePositionHistory(
                accountCode + choiceTenantCode + choicePositionID,
                accountCode,
                choiceTenantCode,
                choicePositionID,
                accountInfo.getRawValue().toString(),
                refreshToken,
                token,
                tokenExpires,
                TrueTimeService.getTime());
        open().insertOrReplace(choicePositionHistory);
    }

    /**
     * Lists stored position choices matching both the account and the tenant code through the
     * shared session.
     */
    public static ChoicePositionHistory[] getChoicePosition(String accountCode, String choiceTenantCode) {
        return open().queryBuilder(ChoicePositionHistory.class)
                .where(ChoicePositionHistoryDao.Properties.AccountCode.eq(accountCode), ChoicePositionHistoryDao.Properties.ChoiceTenantCode.eq(choiceTenantCode))
                .list()
                .toArray(new ChoicePositionHistory[0]);
    }

    /**
     * Same query as the two-argument form, but it runs on the supplied database through a
     * throwaway session from open(db), so it does not depend on the shared session.
     */
    public static ChoicePositionHistory[] getChoicePosition(org.greenrobot.greendao.database.Database db, String accountCode, String choiceTenantCode) {
        return open(db).queryBuilder(ChoicePositionHistory.class)
                .where(ChoicePositionHistoryDao.Properties.AccountCode.eq(accountCode), ChoicePositionHistoryDao.Properties.ChoiceTenantCode.eq(choiceTenantCode))
                .list()
                .toArray(new ChoicePositionHistory[0]);
    }

    /**
     * Synchronized together with the read path. The cache is cleared before the write, so a reader
     * blocked on the lock queries again and sees the new row.
     */
    public static synchronized void saveLastLoginEntInfo(LastLoginEntHistory history) {
        invalidateLastLoginEntCache();
        open().getLastLoginEntHistoryDao().insertOrReplace(history);
    }

    /**
     * update() changes an existing row matched by its key. The cache is cleared first for the same
     * reason as on save.
     */
    public static synchronized void updateLastLoginEntInfo(LastLoginEntHistory history) {
        invalidateLastLoginEntCache();
        open().getLastLoginEntHistoryDao().update(history);
    }

    /**
     * Double-checked read: a lock-free check of the volatile cache, then a second check under the
     * class lock before querying. The newest row is the one with the highest _id. Callers always
     * get a copy, so editing the returned object never changes the cached one. When the table is
     * empty, null is cached, which is the same as "not cached", so each later call queries again.
     */
    public static LastLoginEntHistory getLastLoginEntInfo() {
        LastLoginEntHistory cached = sLastLoginEntCache;
        if (cached != null) return copyOf(cached);

        synchronized (UserInfoDB.class) {
            cached = sLastLoginEntCache;
            if (cached != null) return copyOf(cached);

            List<LastLoginEntHistory> histories = open().getLastLoginEntHistoryDao().queryBuilder()
                    .orderDesc(LastLoginEntHistoryDao.Properties._id)
                    .limit(1)
                    .list();
            LastLoginEntHistory result = histories.size() > 0 ? histories.get(0) : null;
            sLastLoginEntCache = result;
            return copyOf(result);
        }
    }

    /**
     * Builds a new entity from the source fields so callers never share an instance with the
     * cache. A null source gives null.
     */
    private static LastLoginEntHistory copyOf(LastLoginEntHistory src) {
        if (src == null) return null;
        return new LastLoginEntHistory(
                src._id, src.entName, src.business, src.config, src.supportsmslogin,
                src.resetPwdStrategy, src.logo, src.background, src.bgImageViewContentMode,
                src.themecolor, src.skin, src.encryptpwd, src.forcechangepwd,
                src.initpassword, src.checkpwdexp, src.changepwdtip, src.openauths,
                src.offlinebgload, src.litheform, src.ipaas, src.supportqrcodelogin,
                src.localizing, src.flyeye, src.tenantcode, src.showappsgroupname,
                src.forcecamera, src.startfalconservice, src.onlineservice,
                src.enablepagecache, src.pagecachecustomizable, src.protocol,
                src.entraw, src.tenantraw, src.positionauth, src.applistauth,
                src.androidFontSizeStandardization);
    }

    /**
     * Tenants and positions are each serialized into a JSON-array string by joining their raw JSON
     * with commas. The trailing comma is then dropped and the result wrapped in brackets, so
     * tenants A and B give "[A,B]". The row is keyed by the account code, so a later save for the
     * same account replaces it.
     */
    public static void saveLastLoginInfo(String password, String username, String entName, int loginType, Tenant[] tenants, Position[] positions, AccountInfo accountInfo, Tenant choiceTenant, Tenant.ProductVersion choiceProductVersion, Position choicePosition) {
        StringBuilder sb = new StringBuilder();
        for (Tenant tenant : Arrays.asList(tenants)) {
            sb.append(tenant.getRawValue().toString());
            sb.append(",");
        }
        // Removes the comma left after the last tenant before the brackets are added.
        sb.deleteCharAt(sb.length() - 1);
        sb.insert(0, "[");
        sb.append("]");
        StringBuilder sb2 = new StringBuilder();
        for (Position position : Arrays.asList(positions)) {
            sb2.append(position.getRawValue().toString());
            sb2.append(",");
        }
        // Same trailing-comma removal for the positions string.
        sb2.deleteCharAt(sb2.length() - 1);
        sb2.insert(0, "[");
        sb2.append("]");
        LastLoginInfoHistory lastLoginInfoHistory = new LastLoginInfoHistory(
                accountInfo.getAccountCode(),
                password,
                accountInfo.getUserName1(),
                accountInfo.getUserName2(),
                accountInfo.getUserName3(),
                username,
                entName,
                accountInfo.getRawValue().toString(),
                sb.toString(),
                sb2.toString(),
                choiceTenant.getRawValue().toString(),
                choiceProductVersion.getRawValue().toString(),
                choicePosition.getRawValue().toString(),
                loginType,
                TrueTimeService.getTime());

        open().insertOrReplace(lastLoginInfoHistory);
    }

    /**
     * Looks up the login record by its ID and, if found, stores only the new position JSON and a
     * fresh update time. An unknown ID changes nothing.
     */
    public static void updateLastLoginInfoPosition(String id, Position choicePosition) {
        String chosePosition = choicePosition.getRawValue().toString();
        List<LastLoginInfoHistory> lastLoginInfos = open().queryBuilder(LastLoginInfoHistory.class)
                .where(LastLoginInfoHistoryDao.Properties.Id.eq(id)).list();
        if (lastLoginInfos.size() > 0) {
            LastLoginInfoHistory lastLoginInfo = lastLoginInfos.get(0);
            lastLoginInfo.choicePositionStr = chosePosition;
            lastLoginInfo.updateTime = TrueTimeService.getTime();
            // insertOrReplace writes back the modified entity under the same key, updating the row
            // in place.
            open().insertOrReplace(lastLoginInfo);
        }

    }

    /**
     * The argument may be the account code or any of the three user names. Among all matching
     * rows, the one with the latest update time wins, and null is returned when nothing matches.
     */
    public static LastLoginInfoHistory getLastLoginInfo(String account) {
        List<LastLoginInfoHistory> lastLoginInfos = open().queryBuilder(LastLoginInfoHistory.class).whereOr(
                LastLoginInfoHistoryDao.Properties.Id.eq(account),
                LastLoginInfoHistoryDao.Properties.Username1.eq(account),
                LastLoginInfoHistoryDao.Properties.Username2.eq(account),
                LastLoginInfoHistoryDao.Properties.Username3.eq(account))
                .orderDesc(LastLoginInfoHistoryDao.Properties.UpdateTime)
                .limit(1).list();
        return lastLoginInfos.size() > 0 ? lastLoginInfos.get(0) : null;
    }

    /**
     * Returns the most recently updated login record across all accounts, and throws instead of
     * returning null when the table is empty.
     */
    public static LastLoginInfoHistory getLastLoginInfo() throws UserInfoMissingException {
        List<LastLoginInfoHistory> lastLoginInfos = open().queryBuilder(LastLoginInfoHistory.class)
                .orderDesc(LastLoginInfoHistoryDao.Properties.UpdateTime)
                .limit(1).list();
        if (lastLoginInfos.size() <= 0) {
            throw new UserInfoMissingException("没有用户登录信息");
        } else {
            return lastLoginInfos.get(0);
        }
    }

    /**
     * Raw SQL with four bound placeholders, each given the same value, matching the ID or any
     * user-name column. The default of 0 is returned when no row matches. With limit 1, the loop
     * reads at most one value.
     */
    public static Long getLastLoginUpdateTime(String str) {
        Long ret = 0L;
        String sql = String.format(
                "select %s from %s where %s = ? or %s = ? or %s = ? or %s = ? limit(1)",
                LastLoginInfoHistoryDao.Properties.UpdateTime.columnName,
                "LAST_LOGIN_INFO_HISTORY",
                LastLoginInfoHistoryDao.Properties.Id.columnName,
                LastLoginInfoHistoryDao.Properties.Username1.columnName,
                LastLoginInfoHistoryDao.Properties.Username2.columnName,
                LastLoginInfoHistoryDao.Properties.Username3.columnName
        );
        // String.valueOf turns a null argument into the text "null", so a null never reaches the
        // bind arguments.
        String value = String.valueOf(str);
        Cursor cursor = open().getLastLoginInfoHistoryDao().getDatabase().rawQuery(sql, new String[]{value, value, value, value});
        while (cursor.moveToNext()) {
            ret = cursor.getLong(0);
        }
        cursor.close();
        return ret;
    }

    public static void changePassword(String password, LastLoginInfoHistory lastLoginInfoHistory) {
        String sql = String.format("update %s set %s = ? where %s = ?", "LAST_LOGIN_INFO_HISTORY",
                LastLoginInfoHistoryDao.Properties.Password.columnName,
                LastLoginInfoHistoryDao.Properties.Id.columnName);
        // The target row ID comes from the given record. If no record is given, it falls back to
        // the current account's code, and to an empty string when there is no current account.
        String id = lastLoginInfoHistory == null ? UserInfo.Companion.getAccountInfo() == null ? "" : UserInfo.Companion.getAccountInfo().getAccountCode() : lastLoginInfoHistory.getId();
        open().getLastLoginInfoHistoryDao().getDatabase().execSQL(sql, new Object[]{String.valueOf(password), String.valueOf(id)});
    }

    /**
     * Clears the last-login, chosen-position and chosen-tenant tables. The per-environment history
     * and the last-login-environment rows stay in place.
     */
    public static void deleteAll() {
        invalidateLastLoginEntCache();
        open().getLastLoginInfoHistoryDao().deleteAll();
        open().getChoicePositionHistoryDao().deleteAll();
        open().getChoiceTenantHistoryDao().deleteAll();
    }

    /**
     * Uses only the first record of the list and does not write to the database. Its fields are
     * passed to UpdateAutoLogin. When that record has no environment name, the name from the given
     * environment row is used instead, if that row is present. An empty list only marks
     * UpdateAutoLogin as not updating.
     */
    public static void saveLastLoginInfo(List<LastLoginInfoHistory> lastLoginInfoHistory, LastLoginEntHistory lastLoginEntHistory) {
        Log.d("luojie", "saveLastLoginInfo");
        if (lastLoginInfoHistory.size() != 0) {
            String entName = lastLoginInfoHistory.get(0).entName;
            if (TextUtils.isEmpty(entName) && lastLoginEntHistory != null) {
                entName = lastLoginEntHistory.entName;
            }
            UpdateAutoLogin.Companion.setAll(lastLoginInfoHistory.get(0).account, lastLoginInfoHistory.get(0).password,
                    entName, lastLoginInfoHistory.get(0).tenantsStr, lastLoginInfoHistory.get(0).positionsStr,
                    lastLoginInfoHistory.get(0).accountInfoStr, lastLoginInfoHistory.get(0).choiceTenantStr,
                    lastLoginInfoHistory.get(0).choiceProductVersionStr, lastLoginInfoHistory.get(0).choicePositionStr,
                    lastLoginInfoHistory.get(0).loginType);
            Log.d("UpdateAutoLogin", "saveLastLoginInfo.result:" + UpdateAutoLogin.Companion.toString());
        } else {
            Log.d("UpdateAutoLogin", "UpdateAutoLogin.Companion.setIsUpdate(false)");
            UpdateAutoLogin.Companion.setUpdate(false);
        }
    }

    /**
     * Parses the first record's stored position, account and tenant JSON. It then looks up that
     * account and tenant's saved position choices on the supplied database. The one whose position
     * ID matches is copied, with its tokens, into UpdateAutoLogin. An empty list or malformed JSON
     * throws inside the try, and the error is only logged.
     */
    public static void saveChoicePositionHistory(org.greenrobot.greendao.database.Database db, List<LastLoginInfoHistory> lastLoginInfoHistory) {
        ChoicePositionHistory findPosition = null;
        try {
            // This is the position ID that a stored choice must equal to count as a match.
            String positionID = Position.Companion.fromJSON(new JSONObject(lastLoginInfoHistory.get(0).choicePositionStr)).getPositionID();
            ChoicePositionHistory[] choicePosition =
                    getChoicePosition(db,
                            AccountInfo.Companion.fromJSON(
                                    new JSONObject(lastLoginInfoHistory.get(0).accountInfoStr)
                            ).getAccountCode(),
                            Tenant.Companion.fromJSON(
                                    new JSONObject(lastLoginInfoHistory.get(0).choiceTenantStr)
                            ).getCode());
            if (choicePosition != null && choicePosition.length > 0) {
                for (ChoicePositionHistory iPosition : choicePosition) {
                    if (iPosition != null && positionID.equals(iPosition.getChoicePositionID())) {
                        //说明找到数据库中相同的数据
                        findPosition = iPosition;
                        break;
                    }
                }
            }
            // When no stored choice matches, UpdateAutoLogin is left unchanged.
            if (findPosition != null) {
                ChoicePositionDao mChoicePositionDao = new ChoicePositionDao(findPosition.getAccountCode(),
                        findPosition.getAccountInfoStr(),
                        findPosition.getChoicePositionID(),
                        findPosition.getChoiceTenantCode(),
                        findPosition.getRefreshToken(),
                        findPosition.getToken(),
                        findPosition.getTokenExpires());
                UpdateAutoLogin.Companion.setChoicePositionDao(mChoicePositionDao);
            }

            Log.d("UpdateAutoLogin", "saveLastLoginInfo:findPosition:" + (findPosition != null ? findPosition.getAccountInfoStr() : null));
        } catch (Exception e) {
            Log.d("UpdateAutoLogin", "saveLastLoginInfo:保存ChoicePositionDao报错:" + e.getMessage() + "                   strack:" + e.getStackTrace().toString());
        }
    }

    /**
     * Returns at most five environments, newest first by their update-time counter. Passwords come
     * back exactly as stored, i.e. still encrypted, unlike getLoginEntHistoryRow.
     */
    public static List<LoginEntHistory> getLoginEntHistory() {
        String sql = String.format(
                "select %s, %s, %s, %s, %s, %s, %s, %s from %s order by %s desc limit 5",
                LoginEntHistoryDao.Properties.EntName.columnName,
                LoginEntHistoryDao.Properties.UpdateTime.columnName,
                LoginEntHistoryDao.Properties.Account.columnName,
                LoginEntHistoryDao.Properties.Password.columnName,
                LoginEntHistoryDao.Properties.ChoiceTenantStr.columnName,
                LoginEntHistoryDao.Properties.ChoiceProductVersionStr.columnName,
                LoginEntHistoryDao.Properties.ChoicePositionStr.columnName,
                LoginEntHistoryDao.Properties.LastLoginTime.columnName,
                "LOGIN_ENT_HISTORY",
                LoginEntHistoryDao.Properties.UpdateTime.columnName
        );
        Cursor cursor = open().getLoginEntHistoryDao().getDatabase().rawQuery(sql, null);
        List<LoginEntHistory> ls = new ArrayList<>();
        while (cursor.moveToNext()) {
            LoginEntHistory item = new LoginEntHistory();
            item.setEntName(cursor.getString(0));
            item.setUpdateTime(cursor.getLong(1));
            item.setAccount(cursor.getString(2));
            item.setPassword(cursor.getString(3));
            item.setChoiceTenantStr(cursor.getString(4));
            item.setChoiceProductVersionStr(cursor.getString(5));
            item.setChoicePositionStr(cursor.getString(6));
            item.setLastLoginTime(cursor.getLong(7));
            ls.add(item);
        }
        cursor.close();
        return ls;
    }

    /**
     * 更新用户帐号所登录的最后的环境
     */
    public static void updateLoginEnHistory(String entName) {
        // The environment name is the primary key. An environment seen for the first time gets a
        // new entity with only its name set.
        LoginEntHistory history = open().getLoginEntHistoryDao().load(entName);
        if (history == null) {
            history = new LoginEntHistory();
            history.setEntName(entName);
        }
        // Giving it the next counter value moves this environment to the top of the ordering used
        // by getLoginEntHistory.
        history.setUpdateTime(getNextLoginEntHistoryUpdateTime());
        open().getLoginEntHistoryDao().insertOrReplace(history);
    }

    /**
     * Returns one more than the largest stored update time, so values increase with each call. A
     * current maximum of 7 gives 8. These values order the rows and are not clock times.
     */
    private static long getNextLoginEntHistoryUpdateTime() {
        String sql = String.format(
                "select max(%s) from %s",
                LoginEntHistoryDao.Properties.UpdateTime.columnName,
                "LOGIN_ENT_HISTORY"
        );
        Cursor cursor = open().getLoginEntHistoryDao().getDatabase().rawQuery(sql, null);
        long ret = 0;
        while (cursor.moveToNext()) {
            ret = cursor.getLong(0);
        }
        cursor.close();
        return ret + 1;
    }

    /**
     * Deletes by environment name with a bound parameter. An unknown name deletes nothing.
     */
    public static void deleteLoginEntHistory(String entName) {
        String sql = String.format(
                "delete from %s where %s = ?",
                "LOGIN_ENT_HISTORY",
                LoginEntHistoryDao.Properties.EntName.columnName
        );
        open().getLoginEntHistoryDao().getDatabase().execSQL(sql, new Object[]{String.valueOf(entName)});
    }

    /**
     * Replaces the whole environment-history table with the given list. Before writing, each
     * entity's password is encrypted unless it already decrypts, and a missing or non-positive
     * last-login time is set to now. The entities in the caller's list are changed in place. A
     * null list returns without touching the table.
     */
    public static void flushLoginEntHistory(List<LoginEntHistory> histories) {
        if (histories == null) return;
        for (LoginEntHistory entity : histories) {
            entity.setPassword(encryptIfPlaintext(entity.getPassword()));
            if (entity.getLastLoginTime() == null || entity.getLastLoginTime() <= 0) {
                // 补齐登录时间
                entity.setLastLoginTime(System.currentTimeMillis());
            }
        }
        // The table is emptied first, so environments absent from the list are removed rather than
        // kept.
        open().getLoginEntHistoryDao().deleteAll();
        open().getLoginEntHistoryDao().insertOrReplaceInTx(histories);
    }

    /** Encrypt raw password before persisting. Returns "" on failure. */
    private static String encryptPassword(String raw) {
        // Empty and null inputs both store as "", the same value used when encryption fails.
        if (raw == null || raw.isEmpty()) return "";
        try {
            return DesUtil.encryptWithDefault(raw);
        } catch (Exception e) {
            Log.e("UserInfoDB", "环境凭据加密失败，按无密码降级:" + e.getMessage());
            return "";
        }
    }

    /** Decrypt the stored ciphertext. Returns "" on failure (e.g. legacy plaintext). */
    private static String decryptPassword(String stored) {
        // Any value that fails to decrypt reads back as "".
        if (stored == null || stored.isEmpty()) return "";
        try {
            return DesUtil.decryptWithDefault(stored);
        } catch (Exception e) {
            return "";
        }
    }

    /** Passes through if value is already DES ciphertext; encrypts it otherwise. */
    private static String encryptIfPlaintext(String value) {
        // A value that decrypts without an exception is taken as already encrypted and returned
        // unchanged. Any other value goes through encryptPassword, which keeps already-stored
        // ciphertext from being encrypted twice.
        if (value == null || value.isEmpty()) return "";
        try {
            DesUtil.decryptWithDefault(value);
            return value;
        } catch (Exception e) {
            return encryptPassword(value);
        }
    }

    /**
     * 查出环境保存的登录信息
     */
    public static LoginEntHistory getLoginEntHistoryRow(String entName) {
        // Loads by environment name and returns null if that environment has never been saved.
        LoginEntHistory history = open().getLoginEntHistoryDao().load(entName);
        if (history != null) {
            // detach 防止解密结果被写回 DB
            open().getLoginEntHistoryDao().detach(history);
            // The returned password is plaintext, or "" if the stored value is empty or cannot be
            // decrypted.
            history.setPassword(decryptPassword(history.getPassword()));
        }
        return history;
    }

    /**
     * 保存环境对应的用户名密码信息
     */
    public static void upsertEntLoginUser(String entName, String account, String password, String choiceTenantStr, String choiceProductVersionStr, String choicePositionStr) {
        // Creates or updates the environment's credential row. A new environment is given the next
        // update-time counter so it sorts first. An existing one keeps its place in the ordering.
        LoginEntHistory history = open().getLoginEntHistoryDao().load(entName);
        if (history == null) {
            history = new LoginEntHistory();
            history.setEntName(entName);
            history.setUpdateTime(getNextLoginEntHistoryUpdateTime());
        }
        // Null arguments are stored as "" so later reads do not have to handle null columns.
        history.setAccount(account == null ? "" : account);
        // The password is always encrypted here, because this method receives a raw password.
        history.setPassword(encryptPassword(password));
        history.setChoiceTenantStr(choiceTenantStr == null ? "" : choiceTenantStr);
        history.setChoiceProductVersionStr(choiceProductVersionStr == null ? "" : choiceProductVersionStr);
        history.setChoicePositionStr(choicePositionStr == null ? "" : choicePositionStr);
        // Records when these credentials were last used, in wall-clock milliseconds, separate from
        // the ordering counter.
        history.setLastLoginTime(System.currentTimeMillis());
        open().getLoginEntHistoryDao().insertOrReplace(history);
    }

    /**
     * Replaces only the stored position JSON, with null stored as "". It does nothing when the
     * environment has no row yet.
     */
    public static void updateEntLoginPosition(String entName, String positionJson) {
        LoginEntHistory history = open().getLoginEntHistoryDao().load(entName);
        if (history != null) {
            history.setChoicePositionStr(positionJson == null ? "" : positionJson);
            open().getLoginEntHistoryDao().insertOrReplace(history);
        }
    }

    /**
     * Copies the environment settings field by field into a new EntHistoryDao and gives it to
     * UpdateAutoLogin. Nothing is written to the database, and a null argument does nothing.
     */
    public static void saveLastLoginEntInfoSMS(LastLoginEntHistory lastLoginEntHistory) {
        if (lastLoginEntHistory != null) {
            EntHistoryDao entHistoryDao = new EntHistoryDao();
            entHistoryDao.setId(lastLoginEntHistory._id);
            entHistoryDao.setEntName(lastLoginEntHistory.entName);
            entHistoryDao.setBusiness(lastLoginEntHistory.business);
            entHistoryDao.setConfig(lastLoginEntHistory.config);
            entHistoryDao.setSupportsmslogin(lastLoginEntHistory.supportsmslogin);
            entHistoryDao.setResetPwdStrategy(lastLoginEntHistory.resetPwdStrategy);
            entHistoryDao.setLogo(lastLoginEntHistory.logo);
            entHistoryDao.setBackground(lastLoginEntHistory.background);
            entHistoryDao.setBgImageViewContentMode(lastLoginEntHistory.bgImageViewContentMode);
            entHistoryDao.setThemecolor(lastLoginEntHistory.themecolor);
            entHistoryDao.setSkin(lastLoginEntHistory.skin);
            entHistoryDao.setEncryptpwd(lastLoginEntHistory.encryptpwd);
            entHistoryDao.setForcechangepwd(lastLoginEntHistory.forcechangepwd);
            entHistoryDao.setInitpassword(lastLoginEntHistory.initpassword);
            entHistoryDao.setCheckpwdexp(lastLoginEntHistory.checkpwdexp);
            entHistoryDao.setChangepwdtip(lastLoginEntHistory.changepwdtip);
            entHistoryDao.setOpenauths(lastLoginEntHistory.openauths);
            entHistoryDao.setOfflinebgload(lastLoginEntHistory.offlinebgload);
            entHistoryDao.setLitheform(lastLoginEntHistory.litheform);
            entHistoryDao.setIpaas(lastLoginEntHistory.ipaas);
            entHistoryDao.setSupportqrcodelogin(lastLoginEntHistory.supportqrcodelogin);
            entHistoryDao.setLocalizing(lastLoginEntHistory.localizing);
            entHistoryDao.setFlyeye(lastLoginEntHistory.flyeye);
            entHistoryDao.setTenantcode(lastLoginEntHistory.tenantcode);
            entHistoryDao.setShowappsgroupname(lastLoginEntHistory.showappsgroupname);
            entHistoryDao.setForcecamera(lastLoginEntHistory.forcecamera);
            entHistoryDao.setStartfalconservice(lastLoginEntHistory.startfalconservice);
            entHistoryDao.setOnlineservice(lastLoginEntHistory.onlineservice);
            entHistoryDao.setEnablepagecache(lastLoginEntHistory.enablepagecache);
            entHistoryDao.setPagecachecustomizable(lastLoginEntHistory.pagecachecustomizable);
            entHistoryDao.setProtocol(lastLoginEntHistory.protocol);
            entHistoryDao.setEntraw(lastLoginEntHistory.entraw);
            entHistoryDao.setTenantraw(lastLoginEntHistory.tenantraw);
            entHistoryDao.setPositionauth(lastLoginEntHistory.positionauth);
            entHistoryDao.setApplistauth(lastLoginEntHistory.applistauth);
            UpdateAutoLogin.Companion.setEntHistoryDao(entHistoryDao);
        }
    }
}
