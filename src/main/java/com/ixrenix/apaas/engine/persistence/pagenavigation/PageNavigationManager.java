/*
 * Syncs page navigation records from the server into the local pl_pagenavigation table, then
 * answers menu queries by reading that table back and filtering rows against the current account's
 * function codes. initData reads a per-user timestamp, fetches everything changed since then,
 * upserts the records and stores the home key, and only then advances the timestamp. The query
 * methods follow the same path each time: build SQL, run it through execSql, map the rows to
 * PageNavigationModel with createList, then drop entries the account may not use. The tree query
 * recurses through isAuthorizedModule, so a module is shown only when some descendant page is
 * permitted.
 */
package com.ixrenix.apaas.engine.persistence.pagenavigation;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.sqlite.AssembleConditionKt;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageNavigationManager implements InitDataInterface {
    private SQLiteMaster sqLiteMaster;
    private static final String PAGE_NAV_TIME_STAMP_KEY = "PageNavTimeStamp";
    private String pageNavSharePreKey;
    private static final String PAGE_NAV_HOME_KEY_KEY = "PageNavHomeKey";
    private String pageNavHomeKey;
    BizTaskGroup taskGroup = new BizTaskGroup();
    public String homekey = "";

    /**
     * Both preference keys get the user id as a suffix, so each user keeps a separate sync
     * timestamp and home key.
     */
    public PageNavigationManager(SQLiteMaster sqLiteMaster, String userUniqueId) {
        this.sqLiteMaster = sqLiteMaster;
        this.pageNavSharePreKey = PAGE_NAV_TIME_STAMP_KEY + userUniqueId;
        this.pageNavHomeKey = PAGE_NAV_HOME_KEY_KEY + userUniqueId;
    }

    @Override
    public void initData(InitDataInternalCallback internalCallback) {
        // On success the progress runs 0, then 100, then finished(null). Any exception goes
        // straight to finished(e), and the 100 report is skipped.
        try {
            internalCallback.progressReport(0f, "正在为您加载数据");
            // 业务逻辑
            initData();
            internalCallback.progressReport(100f, "正在为您加载数据");
            internalCallback.progressReportFinished(null);
        } catch (Exception e) {
            internalCallback.progressReportFinished(e);
        }
    }

    private void initData() throws Exception {
        // The default "0" asks the server for the full list on the first sync; later runs send the
        // stored server timestamp for an incremental update.
        String timeStamp = Util.getValueByKeyFromSharePreference(pageNavSharePreKey, "0");
        Map<String, ?> data = PageNavigationAPIRequest.INSTANCE.requestPageNavigation(taskGroup, timeStamp).dataAsMap();
        // Records are written before the timestamp is saved. If this throws, the old timestamp
        // remains and the next sync fetches the same records again.
        saveDataToDb((List<Map<String, Object>>) data.get("records"));
        String homekeyTemp = (String) data.get("homekey");
        // Only a null homekey reaches this branch, because a non-String value would already have
        // failed the cast; null is stored as an empty string.
        if (!(homekeyTemp instanceof String)) {
            homekeyTemp = "";
        }
        Util.saveToSharePreference(pageNavHomeKey, homekeyTemp);
        String servertimestamp = (String) data.get("servertimestamp");
        if (servertimestamp != null) {
            Util.saveToSharePreference(pageNavSharePreKey, servertimestamp);
        }
    }

    private void saveDataToDb(List<Map<String, Object>> data) throws Exception {
        // All upserts run inside one transaction, so a failing row keeps the earlier rows from
        // this batch out of the table as well.
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for (Map<String, Object> model : data) {
                    sqLiteMaster.insertOrReplace("pl_pagenavigation", model);
                }
            }
        });
    }

    /**
     * Removing both preferences resets the next sync to timestamp "0" and clears the home key. A
     * failed table delete is only printed and is not thrown.
     */
    public void clearData() {
        Util.removeSharePreference(this.pageNavSharePreKey);
        Util.removeSharePreference(this.pageNavHomeKey);
        try {
            sqLiteMaster.delete("pl_pagenavigation");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getHomeKey() {
        return Util.getValueByKeyFromSharePreference(pageNavHomeKey, "");
    }

    /**
     * Every column value that is not a String, including null and numeric values, becomes an empty
     * string. Callers only ever see text.
     */
    private List<Map<String, String>> execSql(String sql) throws Exception {
        List<Map<String, Object>> results = sqLiteMaster.select(sql);
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        for (Map<String, Object> result : results) {
            Map<String, String> temp = new HashMap<String, String>();
            ret.add(temp);
            Set<String> set = result.keySet();
            for (String key : set.toArray(new String[0])) {
                temp.put(key, (result.get(key) instanceof String ? (String) result.get(key) : ""));
            }
        }
        return ret;
    }

    /**
     * keypath holds the prefixes already built by the caller. The inner query finds the rows with
     * those keypaths, and the outer query selects their active client children sorted numerically
     * by seq. Module mode selects category 2; otherwise it selects category 4 or 1001.
     */
    private String assembleSQL(String[] keypath, boolean isModule) {
        String temp = AssembleConditionKt.IN("keypath", keypath);
        String sql;
        if (isModule) {
            sql = String.format("SELECT * FROM pl_pagenavigation \n" +
                            "WHERE localstatus = '1' AND status = '1' AND category = '2' AND clientcategory = '2' AND \n" +
                            "parentid IN ( SELECT id FROM pl_pagenavigation where %s ) ORDER BY cast(seq as integer)",
                    temp);
        } else {
            sql = String.format("SELECT * FROM pl_pagenavigation \n" +
                            "WHERE localstatus = '1' AND status = '1' AND (category = '4' OR category = '1001') AND clientcategory = '2' AND \n" +
                            "parentid IN ( SELECT id FROM pl_pagenavigation where %s ) ORDER BY cast(seq as integer)",
                    temp);
        }
        return sql;
    }

    private List<PageNavigationModel> createList(List<Map<String, String>> sqlResult) {
        Gson gson = new Gson();
        if (sqlResult != null) {
            // Converting the rows to JSON and back maps each column onto the PageNavigationModel
            // field of the same name. A null result gives an empty list.
            String json = gson.toJson(sqlResult);
            List<PageNavigationModel> pageNavigationList = gson.fromJson(json, new TypeToken<List<PageNavigationModel>>() {
            }.getType());
            return pageNavigationList;
        }
        return new ArrayList<PageNavigationModel>();
    }

    /**
     * 获取行业应用和模块的列表
     *
     * @param isModule 是否获取模块的菜单
     */
    public List<PageNavigationModel> getNavigationNode(String[] keypath, boolean isModule) {
        try {
            String tempkey = "";
            List<String> tempKeyList = new ArrayList<String>();
            // Empty segments are skipped, and each kept segment extends a dot-terminated prefix.
            // For example, {"a", "", "b"} yields "a." and "a.b.", so children of both levels are
            // queried.
            for (String temp : keypath) {
                if (!TextUtils.isEmpty(temp)) {
                    tempkey = tempkey + temp + ".";
                    tempKeyList.add(tempkey);
                }
            }
            List pageNavigationList = execSql(assembleSQL(tempKeyList.toArray(new String[0]), isModule));
            List<PageNavigationModel> retLsit = new ArrayList<PageNavigationModel>();
            List<PageNavigationModel> sqlList = createList(pageNavigationList);
            for (PageNavigationModel temp : sqlList) {
                String functionCode = temp.getFunctioncode();
                // In module mode an entry without a function code is always shown. Every other
                // entry must have its code among the account's function codes.
                if (TextUtils.isEmpty(functionCode) && isModule) {
                    retLsit.add(temp);
                } else {
                    AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
                    // Without account info no coded entry is authorized.
                    if (accountInfo == null) {
                        continue;
                    }
                    String[] functionCodes = accountInfo.getFunctionCodes();
                    List<String> functionCodeList = Arrays.asList(functionCodes);
                    if (functionCodeList.contains(functionCode)) {
                        retLsit.add(temp);
                    }
                }
            }
            return retLsit;
        } catch (Exception e) {
            // On any failure the caller gets an empty list instead of an exception.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 获取行业应用和模块的列表
     */
    public List<PageNavigationModel> getNavigationNode() {
        try {
            List pageNavigationList = execSql(assembleSQL());
            List<PageNavigationModel> retLsit = new ArrayList<PageNavigationModel>();
            List<PageNavigationModel> sqlList = createList(pageNavigationList);
            // Without account info nothing is authorized, so the method returns an empty list
            // before filtering.
            AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
            if (accountInfo == null) {
                return new ArrayList<>();
            }
            String[] functionCodes = accountInfo.getFunctionCodes();
            List<String> functionCodeList = Arrays.asList(functionCodes);
            for (PageNavigationModel temp : sqlList) {
                String functionCode = temp.getFunctioncode();
                if (functionCodeList.contains(functionCode)) {
                    retLsit.add(temp);
                }
            }
            return retLsit;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * This selects active category 4, 5 or 1001 client entries whose parent is any category-2 row,
     * whatever its keypath, ordered by numeric seq.
     */
    private String assembleSQL() {
        String sql = String.format("SELECT\n" +
                "\t*\n" +
                "FROM\n" +
                "\tpl_pagenavigation\n" +
                "WHERE\n" +
                "\tlocalstatus = '1'\n" +
                "AND status = '1'\n" +
                "AND category IN ('4','5','1001')\n" +
                "AND clientcategory = '2'\n" +
                "AND parentid IN (\n" +
                "\tSELECT\n" +
                "\t\tid\n" +
                "\tFROM\n" +
                "\t\tpl_pagenavigation\n" +
                "\tWHERE\n" +
                "\t\tcategory = '2'\n" +
                ")\n" +
                "ORDER BY\n" +
                "\tCAST (seq AS integer)");
        return sql;
    }

    /**
     * 获取子节点的列表 只获取category为2, 4的置顶 不获取模块弹出菜单
     */
    public List<PageNavigationModel> getNavigationNode(String key, List<String> categorys) {
        try {
            List pageNavigationList = execSql(assembleSQL(key, categorys));
            List<PageNavigationModel> responseList = new ArrayList<PageNavigationModel>();
            List<PageNavigationModel> sqlList = createList(pageNavigationList);
            for (PageNavigationModel temp : sqlList) {
                // A child module counts only if isAuthorizedModule finds a permitted descendant.
                // Any other row must pass isAuthorizedPage.
                if ("2".equals(temp.getCategory()) && isAuthorizedModule(temp, categorys)) {
                    responseList.add(temp);
                    continue;
                }
                if (!isAuthorizedPage(temp, categorys)) {
                    continue;
                }
                responseList.add(temp);
            }
            return responseList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Each requested category adds an OR term between the fixed 4 and 2. For example, ["5"] gives
     * ( category = '4' OR category ='5' OR  category = '2' ), and an empty list leaves only 4 and
     * 2. Only children of the row whose keypath equals key are selected.
     */
    private String assembleSQL(String key, List<String> categorys) {
        StringBuilder sb = new StringBuilder();
        for (String category : categorys) {
            sb.append("category ='");
            sb.append(escapeSqlValue(category));
            sb.append("' OR ");
        }
        String sql = String.format("SELECT * FROM pl_pagenavigation \n" +
                        "WHERE localstatus = '1' AND status = '1' AND ( category = '4' OR " + sb + " category = '2' ) AND clientcategory = '2' AND \n" +
                        "parentid IN ( SELECT id FROM pl_pagenavigation where keypath in ( '%s' )  ) ORDER BY cast(seq as integer)",
                escapeSqlValue(key));
        return sql;
    }

    // 转义单引号，避免拼接 SQL 字符串时被注入
    private static String escapeSqlValue(String value) {
        // Doubling quotes keeps a value inside its SQL literal. For example, a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    // 模块下存在有权限的子模块或页面时才算有权限
    private boolean isAuthorizedModule(PageNavigationModel pageNavigationModel, List<String> categorys) {
        if (!"2".equals(pageNavigationModel.getCategory())) {
            return false;
        }
        // This calls back into getNavigationNode(key, categorys), which filters the children and
        // recurses into nested modules, so authorization is decided bottom-up through the tree. A
        // module with no children is rejected.
        List<PageNavigationModel> moduleNavigationList = getNavigationNode(pageNavigationModel.getKeypath(), categorys);
        if (moduleNavigationList.size() == 0) {
            return false;
        }
        List<PageNavigationModel> moduleChildNodes = new ArrayList<PageNavigationModel>();
        for (PageNavigationModel _temp : moduleNavigationList) {
            if ("2".equals(_temp.getCategory()) && isAuthorizedModule(_temp, categorys)) {
                moduleChildNodes.add(_temp);
            }
            if (("4".equals(_temp.getCategory()) || categorys.contains(_temp.getCategory()))
                    && isAuthorizedPage(_temp, categorys)) {
                moduleChildNodes.add(_temp);
            }
        }
        return moduleChildNodes.size() > 0;
    }

    private boolean isAuthorizedPage(PageNavigationModel pageNavigationModel, List<String> categorys) {
        // A page is a category-4 row or a row whose category was requested. It is allowed only
        // when its function code is among the account's codes, and never when there is no account.
        if (!("4".equals(pageNavigationModel.getCategory()) || categorys.contains(pageNavigationModel.getCategory()))) {
            return false;
        }
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        if (accountInfo == null) {
            return false;
        }
        String[] functionCodes = accountInfo.getFunctionCodes();
        List<String> functionCodeList = Arrays.asList(functionCodes);
        return functionCodeList.contains(pageNavigationModel.getFunctioncode());
    }
}
