/*
 * Keeps a per-user local copy of page protocols in sync with the server, one incremental pull at a
 * time, keyed by a timestamp stored in shared preferences. Each pull returns a protocols list and
 * a servertimestamp. Entries with status "1" are written as a json file under the user's store
 * directory and upserted into the pageindex table. Entries with status "3" have their file deleted
 * and their row removed on a dispatcher thread. The new timestamp is saved only after all entries
 * are processed, so a pull that throws is repeated from the old timestamp. getPageCode and
 * getPageIndex read pageindex through two in-memory caches, which every pull clears.
 */
package com.ixrenix.apaas.engine.persistence.uiform;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.sqlite.AssembleConditionKt;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UIForm：
 * <p>
 * 按时间戳增量获取页面协议，状态为1时保存协议文件并写入pageindex表，
 * 状态为3时删除协议文件及pageindex中的记录。
 * 状态的保存，是通过本地文件和db同时保存的
 */
public class UIFormManager implements InitDataInterface {

    private static final String UI_PROTOCOL_TIMESTAMP_KEY = "UiTimeStamp";

    private static final String STATUS_CREATE = "1";
    private static final String STATUS_DELETE = "3";

    //时间戳Key与用户id拼接为key值
    private String uiFormSharePreKey;
    private String userUniqueId;

    private String TAG = "UIFormManager";

    private BizTaskGroup taskGroup = new BizTaskGroup();

    private SQLiteMaster sqLiteMaster;

    /**
     * Maps page title to pagecode, filled lazily by getPageCode.
     */
    private Map<String, String> pageCache = new HashMap<>();

    /**
     * Maps pagecode to a PageIndex built from its pageindex row, filled lazily by getPageIndex.
     */
    private Map<String, PageIndex> pageIndexs = new HashMap<>();


    public UIFormManager(SQLiteMaster sqLiteMaster, String userUniqueId) {

        this.userUniqueId = userUniqueId;
        this.uiFormSharePreKey = UI_PROTOCOL_TIMESTAMP_KEY + userUniqueId;
        this.sqLiteMaster = sqLiteMaster;
    }

    @Override
    public void initData(InitDataInternalCallback internalCallback) {
        try {
            internalCallback.progressReport(0, "正在为您加载数据");
            initData();
            internalCallback.progressReport(100, "正在为您加载数据");
            internalCallback.progressReportFinished(null);
        } catch (Exception e) {
            internalCallback.progressReportFinished(e);
        }

    }

    //1.文件保存
    //2.存表
    //3.timestamp
    private void initData() throws Exception {

        // Cleared before the pull so lookups after the sync reread rows that may have changed or
        // been deleted.
        pageCache.clear();
        pageIndexs.clear();

        // With no stored value the request is sent with "0", which starts the incremental sync
        // from the beginning.
        String timeStamp = Util.getValueByKeyFromSharePreference(uiFormSharePreKey, "0");
        Map<String, ?> data = UIFormAPIRequest.INSTANCE.requestUiForm(taskGroup, timeStamp, true).dataAsMap();

        //1.save uiform code to local file
        saveUiFilesToInternal((List<Map<String, Object>>) data.get("protocols"));

        //3.save time stamp
        String timestampNew = (String) data.get("servertimestamp");
        // Written after the files and rows are saved, so a pull that throws does not move the sync
        // position forward.
        if (timestampNew != null) {
            Util.saveToSharePreference(uiFormSharePreKey, timestampNew);
        }
    }

    //1.save uiform code to local file
    private void saveUiFilesToInternal(List<Map<String, Object>> protocols) throws Exception {

        // Every protocol file for this user goes in this directory; each file name comes from
        // pagecode plus the json extension.
        String formPathDir = StorePathKt.uiFormStorePath(userUniqueId);

        List<Map<String, Object>> addOrUpdateProtocolList = new ArrayList<>();
        List<String> deleteList = new ArrayList<>();

        for (Map<String, Object> pageInfo : protocols) {

            String protocol = (String) pageInfo.get("protocol");//页面文件
            // String.valueOf turns a missing value into the text "null", so the empty check below
            // only skips an actual empty string.
            String pageType = String.valueOf(pageInfo.get("pagetype"));
            String pageRef = (String) pageInfo.get("ref");//暂时没用
            String pageTitle = (String) pageInfo.get("title");//本地缓存映射，title可以获取pagecode
            String pageCode = (String) pageInfo.get("pagecode");//本地缓存映射，pagecode可以获取title,本地关键传输map参数

            // A missing status becomes "null", which matches neither status constant, so that
            // entry changes neither the files nor the table.
            String pageStatus = String.valueOf(pageInfo.get("status"));

            if (!TextUtils.isEmpty(pageType)) {
                if (pageType.equals("1000")) {
                    //pageType为1000的页面使用固定的pagecode
                    pageCode = "uiflycode";
                    // Written back into the entry so the row saved later in savePageInfoModel
                    // carries "uiflycode" as its pagecode as well.
                    pageInfo.put("pagecode", pageCode);
                }
            }

            String pageName = FilePathUtilKt.appendFileExt(pageCode, "json");

            String contentPath = FilePathUtilKt.appendPathComponet(formPathDir, pageName);

            // Entries whose resolved path falls outside the store directory, for example through
            // ".." segments in pagecode, are skipped with no file or table change.
            if (!isInsideDir(formPathDir, contentPath)) {
                continue;
            }

            if (pageStatus.equals(STATUS_CREATE)) {
                //新增和更新
                addOrUpdateProtocolList.add(pageInfo);

                //protocol有数据,则保存到本地
                if (!TextUtils.isEmpty(protocol)) {
                    FileUtil.writeFile(contentPath, protocol);
                } else {
                    // A create entry with no protocol text removes any older file but is still
                    // upserted into pageindex.
                    FileUtil.deleteFile(contentPath);
                }
            } else if (pageStatus.equals(STATUS_DELETE)) {
                deleteList.add(pageCode);
                FileUtil.deleteFile(contentPath);
            }

        }

        //2.save pageIndex data to sqlite
        savePageInfoModel(addOrUpdateProtocolList);

        //3.删除db
        deletePageInfoByCode(deleteList);

    }

    /**
     * save to db
     */
    private void savePageInfoModel(List protocols) throws Exception {

        // Nothing to store, so no transaction is opened.
        if (protocols.isEmpty()) {
            return;
        }

        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqlMaster) throws Exception {

                for (Object data : protocols) {

                    Map<String, Object> dataMap = (Map<String, Object>) data;

                    Map<String, String> insertMap = new HashMap<>();
                    // pagetype and status go through String.valueOf, so numeric server values are
                    // stored as text; a missing one is stored as "null".
                    insertMap.put("pagetype", String.valueOf(dataMap.get("pagetype")));
                    insertMap.put("ref", (String) dataMap.get("ref"));
                    insertMap.put("title", (String) dataMap.get("title"));
                    insertMap.put("pagecode", (String) dataMap.get("pagecode"));
                    insertMap.put("status", String.valueOf(dataMap.get("status")));

                    // Replaces the existing row for the same key or inserts a new one, so re-sent
                    // pages update in place.
                    sqlMaster.insertOrReplace("pageindex", insertMap);//有则更新，无则插入
                }
            }
        });
    }

    //判断文件路径是否位于指定目录之内
    private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison.
        String base = new File(dirPath).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // The separator is appended so "/x/forms" does not match "/x/formsOld/a.json"; the
        // directory path itself also counts as outside.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    //转义sql字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles single quotes so the value stays inside the quoted SQL literal; for example it's
        // becomes it''s. Null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public String getPageCode(String pageTitle) {
        // 从缓存中获取code
        String pageCode = pageCache.get(pageTitle);
        // An empty cached code is treated as a miss, so the table is queried again.
        if (!TextUtils.isEmpty(pageCode)) {
            return pageCode;
        } else {
            //从db中获取
            String sql2 = "select pagecode from pageindex where title = '" + escapeSql(pageTitle) + "'";
            List<Map<String, Object>> codeList = null;
            try {
                codeList = sqLiteMaster.select(sql2);
                // Only the first matching row is used; with no match, or when the query throws,
                // the method returns an empty string.
                if (codeList.size() > 0) {
                    String codeInfo = SQLiteValue.INSTANCE.toString(codeList.get(0).get("pagecode"));
                    pageCache.put(pageTitle, codeInfo);
                    return codeInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public PageIndex getPageIndex(String pageCode) {
        //1、先缓存
        PageIndex pageIndex = pageIndexs.get(pageCode);
        if (pageIndex != null) {
            return pageIndex;
        } else {
            //2、从db中获取
            String sql2 = "select title, pagetype from pageindex where pagecode = '" + escapeSql(pageCode) + "'";
            try {
                List<Map<String, Object>> codeList = sqLiteMaster.select(sql2);


                // Returns null when no row matches or the query throws; only a found row is
                // cached.
                if (codeList.size() > 0) {
                    String pageTitle = SQLiteValue.INSTANCE.toString(codeList.get(0).get("title"));
                    String pageType = SQLiteValue.INSTANCE.toString(codeList.get(0).get("pagetype"));
                    PageIndex info = new PageIndex(pageTitle, pageCode, pageType);
                    //更新缓存
                    pageIndexs.put(pageCode, info);
                    return info;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //<editor-fold desc="db relative">
    private void deletePageInfoByCode(List<String> deletePageCodeList) {
        if (deletePageCodeList.isEmpty()) {
            return;
        }

        // The delete runs on another thread, so saveUiFilesToInternal returns before the rows are
        // removed; a failure is only printed.
        Dispatcher.Companion.thread(() -> {
            try {
                // One IN condition removes the rows for every collected pagecode at once.
                sqLiteMaster.delete("pageindex", AssembleConditionKt.IN("pagecode", deletePageCodeList.toArray()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    /**
     * 清除缓存、时间戳及本地ui协议文件
     */
    public void clearData() {
        // Clears both caches and the stored timestamp, so the next pull starts again from "0". The
        // pageindex rows are not touched here.
        pageCache.clear();
        pageIndexs.clear();
        Util.removeSharePreference(uiFormSharePreKey);
        FileUtil.deleteDir(FilePathUtilKt.appendPathComponets(FilePathUtilKt.appFilesDirPath(), userUniqueId, "uiprotocols"));
    }

    /**
     * 增量刷新ui协议
     */
    public void refreshUIForm() throws Exception {

        // Same flow as the private initData, except the request passes false instead of true and
        // any exception goes to the caller.
        pageCache.clear();
        pageIndexs.clear();

        String timeStamp = Util.getValueByKeyFromSharePreference(uiFormSharePreKey, "0");
        Map<String, ?> data = UIFormAPIRequest.INSTANCE.requestUiForm(taskGroup, timeStamp, false).dataAsMap();

        //save uiform code to local file
        saveUiFilesToInternal((List<Map<String, Object>>) data.get("protocols"));

        //save time stamp
        String timestampNew = (String) data.get("servertimestamp");
        if (timestampNew != null) {
            Util.saveToSharePreference(uiFormSharePreKey, timestampNew);
        }

    }

    /**
     * 下载指定页面的ui协议并保存
     */
    public void loadUiProtocol(String pageCode) throws Exception {//下载

        // The single returned page is processed like one entry of a pull, so its status field
        // decides whether the file is written or deleted. The sync timestamp is not changed.
        Map data = UIFormAPIRequest.INSTANCE.requestUiProtocol(taskGroup, pageCode).dataAsMap();

        // 保存文件并插入

        List sqliteLit = new ArrayList<>();
        sqliteLit.add(data);

        saveUiFilesToInternal(sqliteLit);
    }

    /**
     * 判断本地是否存在该页面的ui协议文件
     */
    public boolean checkLocalUiProtocolExist(String pageCode) {
        // Builds the path the same way saveUiFilesToInternal does, but without the "1000" page
        // type remapping or the directory check; it only tests that the file exists.
        String formPathDir = StorePathKt.uiFormStorePath(userUniqueId);
        String formPathFileName = FilePathUtilKt.appendFileExt(pageCode, "json");
        String formPath = FilePathUtilKt.appendPathComponet(formPathDir, formPathFileName);
        File formFile = new File(formPath);
        return formFile.exists();
    }


}
