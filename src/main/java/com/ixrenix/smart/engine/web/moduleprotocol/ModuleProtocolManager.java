/*
 * Loads module protocols for the last-logged-in enterprise and serves lookups over them. initData
 * fetches the module list from the environment's smartcenter. For each module it writes the
 * protocol and apiprotocol JSON into a per-user offline directory, then stores the remaining
 * metadata in the spuindex table. The find methods then read module definitions from spuindex, and
 * operation or API indexes from those files. Results are cached in three maps that initData and
 * clearData reset. The lookups swallow errors and return empty lists.
 */
package com.ixrenix.smart.engine.web.moduleprotocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.engine.web.db.SpuDbMaster;
import com.ixrenix.smart.engine.web.db.SpuDbTableKt;
import com.ixrenix.smart.engine.web.db.SpuDbValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ModuleProtocolManager implements InitDataInterface {
    /**
     * Selects the per-user offline directory through ModulePathKt.moduleOfflinePath.
     */
    private String userUniqueId;
    /**
     * Filled only by getModuleDefineInfo, keyed by modulekey. findModuleDefineInfo reads it but
     * does not add its own results.
     */
    private Map<String, ModuleDefineInfo> moduleDefineListCache;
    /**
     * Keyed by file base name, for example "crm_1.2_protocol" for module "crm", version "1.2".
     */
    private Map<String, List<OperationIndex>> operationMapCache;
    /**
     * Keyed like the operation cache, but with an "_apiprotocol" suffix.
     */
    private Map<String, List<ApiIndex>> apiMapCache;

    private SpuDbMaster spuDbMaster;
    private String TAG = "ModuleProtocolManager";
    /**
     * Handed to the protocol request for every fetch made by this manager.
     */
    private BizTaskGroup taskGroup = new BizTaskGroup();

    public ModuleProtocolManager(String userUniqueId, SpuDbMaster spuDbMaster) {
        this.moduleDefineListCache = new HashMap<>();
        this.operationMapCache = new HashMap<>();
        this.apiMapCache = new HashMap<>();
        this.userUniqueId = userUniqueId;
        this.spuDbMaster = spuDbMaster;
    }

    @Override
    public void initData(InitDataInternalCallback initDataInternalCallback) {
        try {
            initDataInternalCallback.progressReport(0, "正在为您加载数据");
            initData();
            initDataInternalCallback.progressReport(100, "正在为您加载数据");
            initDataInternalCallback.progressReportFinished(null);
        } catch (Exception e) {
            initDataInternalCallback.progressReportFinished(e);
        }
    }

    private void initData() throws Exception {
        // The caches are cleared before anything else, so they end up empty even when no
        // enterprise data is stored or the fetch fails.
        apiMapCache.clear();
        moduleDefineListCache.clear();
        operationMapCache.clear();

        String entWebMappingString = UserInfoDB.getLastLoginEntInfo().entraw;
        // With no stored enterprise data, nothing is fetched and the files and spuindex rows stay
        // as they were.
        if (entWebMappingString.isEmpty()) {
            return;
        }

        JSONObject jsonObject = new JSONObject(entWebMappingString);
        // resp_data is read as a list of EvnConfig, and only the first entry is used.
        String envDataStr = jsonObject.get("resp_data").toString();
        List<EvnConfig> evnConfigs = getObjectList(envDataStr, EvnConfig.class);
        if (evnConfigs.size() > 0) {
            EvnConfig evnConfig = evnConfigs.get(0);

            // Both envid and smartcenter must be non-empty, otherwise no request is sent.
            if (!TextUtils.isEmpty(evnConfig.getEnvid()) && !TextUtils.isEmpty(evnConfig.getSmartcenter())) {
                // The tenant code comes from the stored account JSON of the last login.
                String tenantId = AccountInfo.Companion.fromJSON(new JSONObject(UserInfoDB.getLastLoginInfo().getAccountInfoStr())).getTenantCode();

                Map requestBody = new HashMap();
                requestBody.put("envid", evnConfig.getEnvid());
                requestBody.put("tenantcode", tenantId);

                // Posts {envid, tenantcode} to smartcenter and expects a "list" of module maps in
                // the response.
                List protocolFileDatas = (List) ModuleProtocolAPIRequest.INSTANCE.requestProtocol(evnConfig.getSmartcenter(), this.taskGroup, requestBody).dataAsMap().get("list");
                //写协议文件并保存模块定义信息
                this.saveProtocolFilesToInternal(protocolFileDatas);
            }

        }
    }

    /**
     * For each module map, writes any non-empty protocol and apiprotocol text to files named from
     * modulekey, moduleversion and a suffix, with a json extension. It then keeps the map without
     * those two texts. The collected maps are saved through SpuCoreControll only if spuindex
     * exists or createSpuTable succeeds; creation is tried only when the table is missing.
     */
    private void saveProtocolFilesToInternal(List protocolFileDatas) throws Exception {
        String basePath = ModulePathKt.moduleOfflinePath(this.userUniqueId);
        List moduleList = new ArrayList();
        Iterator iterator = protocolFileDatas.iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next();
            Map fileData = (Map) obj;

            String modelKey = (String) fileData.get("modulekey");
            String modelVersion = (String) fileData.get("moduleversion");
            String protocolContent = (String) fileData.get("protocol");
            String apiProtocolContent = (String) fileData.get("apiprotocol");

            if (protocolContent != null && !protocolContent.isEmpty()) {
                String fileName = FilePathUtilKt.appendFileExt(modelKey + "_" + modelVersion + "_protocol", "json");
                String filePath = FilePathUtilKt.appendPathComponet(basePath, fileName);
                // A path that resolves outside basePath, for instance from a modulekey containing
                // "../", is skipped and nothing is written.
                if (isInsideDir(basePath, filePath)) {
                    FileUtil.writeFile(filePath, protocolContent);
                }
            }

            if (apiProtocolContent != null && !apiProtocolContent.isEmpty()) {
                String fileName = FilePathUtilKt.appendFileExt(modelKey + "_" + modelVersion + "_apiprotocol", "json");
                String filePath = FilePathUtilKt.appendPathComponet(basePath, fileName);
                if (isInsideDir(basePath, filePath)) {
                    FileUtil.writeFile(filePath, apiProtocolContent);
                }
            }

            // The maps from the response are changed in place, so the large protocol texts are not
            // stored in spuindex.
            fileData.remove("protocol");
            fileData.remove("apiprotocol");
            moduleList.add(fileData);
        }
        // 判断数据库建表是否成功
        if(isTableExist("spuindex") || SpuCoreControll.INSTANCE.createSpuTable())
            SpuCoreControll.INSTANCE.saveModuleDefineInfo(moduleList);
    }

    /**
     * Reads status 1 rows and builds and caches each one. Errors give an empty list.
     */
    public List<ModuleDefineInfo> getModuleDefineInfo() {
        List<ModuleDefineInfo> moduleInfoList = new ArrayList();
        try {
            String sql = "select modulekey,modulename,moduletype,moduleversion,resourceversion,resourcekey,resourcename,resourcetype,address,supportoffline,lazydownload from spuindex where status = 1 ";
            List<Map<String, Object>> maps = this.spuDbMaster.select(sql);

            // A duplicate modulekey adds a second list entry, but the cache keeps only the last
            // one. If an exception occurs, the list returns with the rows built so far.
            for (Map<String, Object> map : maps) {
                String moduleKey = SpuDbValue.INSTANCE.toString(map.get("modulekey"));
                String moduleName = SpuDbValue.INSTANCE.toString(map.get("modulename"));
                String moduleType = SpuDbValue.INSTANCE.toString(map.get("moduletype"));
                String moduleVersion = SpuDbValue.INSTANCE.toString(map.get("moduleversion"));
                String resourceVersion = SpuDbValue.INSTANCE.toString(map.get("resourceversion"));
                String resourceKey = SpuDbValue.INSTANCE.toString(map.get("resourcekey"));
                String resourceName = SpuDbValue.INSTANCE.toString(map.get("resourcename"));
                String resourceType = SpuDbValue.INSTANCE.toString(map.get("resourcetype"));
                String address = SpuDbValue.INSTANCE.toString(map.get("address"));
                String supportOffLine = SpuDbValue.INSTANCE.toString(map.get("supportoffline"));
                String lzayDownload = SpuDbValue.INSTANCE.toString(map.get("lazydownload"));
                ModuleDefineInfo info = new ModuleDefineInfo(moduleKey, moduleName, moduleType, moduleVersion, resourceVersion, resourceKey, resourceName, resourceType, address, supportOffLine, lzayDownload);
                moduleInfoList.add(info);
                moduleDefineListCache.put(moduleKey,info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moduleInfoList;
    }

    /**
     * Returns an empty list or a single entry. A cache hit skips the database, and a database
     * result is not added to the cache.
     */
    public List<ModuleDefineInfo> findModuleDefineInfo(String moduleKey) {
        List<ModuleDefineInfo> moduleInfoList = new ArrayList();
        if (moduleDefineListCache.containsKey(moduleKey)) {
            moduleInfoList.add(moduleDefineListCache.get(moduleKey));
            return moduleInfoList;
        }
        // 转义单引号，避免拼接SQL被注入
        String str = "'" + String.valueOf(moduleKey).replace("'", "''") + "'";
        // Example: key a'b becomes the literal 'a''b'. A null key becomes the literal 'null'.
        String sql = "select modulekey,modulename,moduletype,moduleversion,resourceversion,resourcekey,resourcename,resourcetype,address,supportoffline,lazydownload from spuindex where status = 1 AND modulekey=" + str;
        try {
            List<Map<String, Object>> maps = this.spuDbMaster.select(sql);
            // Only the first matching row is used.
            if (maps.size() > 0) {
                String moduleKeyResult = SpuDbValue.INSTANCE.toString(maps.get(0).get("modulekey"));
                String moduleName = SpuDbValue.INSTANCE.toString(maps.get(0).get("modulename"));
                String moduleType = SpuDbValue.INSTANCE.toString(maps.get(0).get("moduletype"));
                String moduleVersion = SpuDbValue.INSTANCE.toString(maps.get(0).get("moduleversion"));
                String resourceVersion = SpuDbValue.INSTANCE.toString(maps.get(0).get("resourceversion"));
                String resourceKey = SpuDbValue.INSTANCE.toString(maps.get(0).get("resourcekey"));
                String resourceName = SpuDbValue.INSTANCE.toString(maps.get(0).get("resourcename"));
                String resourceType = SpuDbValue.INSTANCE.toString(maps.get(0).get("resourcetype"));
                String address = SpuDbValue.INSTANCE.toString(maps.get(0).get("address"));
                String supportOffLine = SpuDbValue.INSTANCE.toString(maps.get(0).get("supportoffline"));
                String lzayDownload = SpuDbValue.INSTANCE.toString(maps.get(0).get("lazydownload"));
                ModuleDefineInfo info = new ModuleDefineInfo(moduleKeyResult, moduleName, moduleType, moduleVersion, resourceVersion, resourceKey, resourceName, resourceType, address, supportOffLine, lzayDownload);
                moduleInfoList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return moduleInfoList;
    }

    /**
     * Builds the key "moduleKey_moduleVersion_protocol" and uses it for both the cache and the
     * file name. A missing file returns an empty list and caches nothing, so the next call checks
     * the disk again. A cache hit returns a copy, but a fresh load returns the list that was just
     * cached.
     */
    public List<OperationIndex> findOperationIndexs(String moduleKey, String moduleVersion) {
        List<OperationIndex> operationIndexs = new ArrayList();
        String key = moduleKey + "_" + moduleVersion + "_protocol";
        try {
            if (operationMapCache.containsKey(key)) {
                operationIndexs.addAll(operationMapCache.get(key));
                return operationIndexs;
            }
            String filePath = FilePathUtilKt.appendPathComponet(ModulePathKt.moduleOfflinePath(this.userUniqueId), FilePathUtilKt.appendFileExt(key, "json"));
            File file = new File(filePath);
            if (file.exists() && isInsideDir(ModulePathKt.moduleOfflinePath(this.userUniqueId), filePath)) {
                String str = FileUtil.readFile(filePath);
                JsonObject jsonObject = JsonParser.parseString(str).getAsJsonObject();
                // A file without "indexs" throws here, and the method returns an empty list.
                String indexsStr = jsonObject.get("indexs").toString();
                operationIndexs = getObjectList(indexsStr, OperationIndex.class);
                operationMapCache.put(key, operationIndexs);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return operationIndexs;
    }

    /**
     * Works the same way as findOperationIndexs, but with the "_apiprotocol" suffix and the "apis"
     * array.
     */
    public List<ApiIndex> findApiIndexs(String moduleKey, String moduleVersion) {
        List<ApiIndex> apiIndexs = new ArrayList();
        String key = moduleKey + "_" + moduleVersion + "_apiprotocol";
        try {
            if (apiMapCache.containsKey(key)) {
                apiIndexs.addAll(apiMapCache.get(key));
                return apiIndexs;
            }
            String filePath = FilePathUtilKt.appendPathComponet(ModulePathKt.moduleOfflinePath(this.userUniqueId), FilePathUtilKt.appendFileExt(key, "json"));
            File file = new File(filePath);
            if (file.exists() && isInsideDir(ModulePathKt.moduleOfflinePath(this.userUniqueId), filePath)) {
                String str = FileUtil.readFile(filePath);
                JsonObject jsonObject = JsonParser.parseString(str).getAsJsonObject();
                String indexsStr = jsonObject.get("apis").toString();
                apiIndexs = getObjectList(indexsStr, ApiIndex.class);
                apiMapCache.put(key, apiIndexs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiIndexs;
    }

    /**
     * After this, lookups find no files until initData writes them again.
     */
    public void clearData() {
        //移除缓存 & 目录
        this.moduleDefineListCache.clear();
        this.operationMapCache.clear();
        this.apiMapCache.clear();
        FileUtil.deleteDir(ModulePathKt.moduleOfflinePath(this.userUniqueId));
    }

    /**
     * Unlike initData with a callback, exceptions reach the caller, and no progress is reported.
     */
    public void refreshModuleProtocol() throws Exception {
        //刷新模块协议
        initData();
    }

    /**
     * Converts each array element with Gson. Text that is not a JSON array gives an empty list. An
     * element that fails to convert stops the loop, leaving the elements converted before it.
     */
    public static <T> List<T> getObjectList(String jsonString, Class<T> cls) {
        List<T> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonArray array = JsonParser.parseString(jsonString).getAsJsonArray();
            for (final JsonElement elem : array) {
                list.add(gson.fromJson(elem, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Compares canonical paths, which resolves ".." and symlinks. Appending a separator to the
     * base makes "/a/bc/x" fall outside "/a/b", and the base directory itself is also outside.
     */
    private static boolean isInsideDir(String basePath, String filePath) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Any failure reads as false, which makes saveProtocolFilesToInternal try to create the table.
     */
    public boolean isTableExist(String tableName){
       try {
           return SpuDbTableKt.isTableExist(spuDbMaster,tableName);
       }catch (Exception e){
           e.printStackTrace();
           return false;
       }
    }
}
