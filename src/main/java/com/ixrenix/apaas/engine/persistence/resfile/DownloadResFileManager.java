/*
 * Incrementally syncs downloadable resource files for one user into appDir/userUniqueId/resFiles,
 * keeping a resfile table that records what is on disk. initData fetches the change list since the
 * stored timestamp. For status 1 it downloads files newer than their local record (unzipping zip
 * packages) and upserts the row; for status 3 it deletes the row and the unpacked folder.
 * Afterwards, every subfolder holding a ttf and a json file is registered as an icon font, and the
 * server timestamp is saved last. clearData undoes all three stores: table, preference and folder.
 */
package com.ixrenix.apaas.engine.persistence.resfile;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.flylog.probe.ProbeKt;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.ZipUtil;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.widget.manager.IconDataManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadResFileManager implements InitDataInterface {
    private SQLiteMaster sqLiteMaster;
    private static final String LOG_TAG = "DownloadResFileManager";
    private static final String DOWNLOAD_RES_FILE_TIMESTAMP_KEY = "DownloadResFileTimeStamp";
    private String filedownSharePreKey;
    private String userUniqueId;
    BizTaskGroup taskGroup = new BizTaskGroup();

    private static final String STATUS_CREATE = "1";
    private static final String STATUS_DELETE = "3";

    /**
     * The timestamp preference key is suffixed with the user id, and the same id names the user's
     * resFiles folder.
     */
    public DownloadResFileManager(SQLiteMaster sqLiteMaster, String userUniqueId) {
        this.sqLiteMaster = sqLiteMaster;
        this.userUniqueId = userUniqueId;
        this.filedownSharePreKey = DOWNLOAD_RES_FILE_TIMESTAMP_KEY + userUniqueId;
    }

    @Override
    public void initData(InitDataInternalCallback internalCallback) {
        // A failure anywhere in the sync skips the 100 report and hands the exception to
        // finished(e).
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
        /*
         获取资源包列表
         status=1 新建或者修改
         status=3 删除

         下载文件存放的位置: appDir/userUniqueId/resFiles
         */
        String serverTimeStamp = Util.getValueByKeyFromSharePreference(filedownSharePreKey, "");
        // An empty stored timestamp is sent on the first sync, so the server returns the full
        // list.
        Map<String, ?> data = ResfileAPIRequest.INSTANCE.requestResfileList(taskGroup, serverTimeStamp).dataAsMap();
        List<Map<String, Object>> files = (List<Map<String, Object>>) data.get("files");

        List<ResfileModel> resfileList = null;
        // The local table is only read when the server sent changes. With an empty list the loop
        // below never touches resfileList.
        if (files.size() > 0) {
            resfileList = getTableData();
        }

        String appDir = FilePathUtilKt.appFilesDirPath();
        String resFilesDir = FilePathUtilKt.appendPathComponets(appDir, this.userUniqueId, "resFiles");
        for (Map<String, Object> result : files) {
            String fileid = (String) result.get("fileid");
            String filekey = (String) result.get("filekey");
            String filename = (String) result.get("filename");
            String status = String.valueOf(result.get("status"));

            // When the server gives no updatetime, this fixed large value is used, so the file
            // downloads unless its stored time is at least as large. A non-numeric updatetime
            // throws here and aborts the whole sync.
            long serverUpdatetime = 4102415999000L;
            if (result.get("updatetime") != null && !result.get("updatetime").equals("")) {
                serverUpdatetime = Long.parseLong((String) result.get("updatetime"));
            }
            if (STATUS_CREATE.equals(status)) {
                long localUpdatetime = 0l;
                // This is a linear search by file id. A file with no local row keeps a local time
                // of 0, so any positive server time triggers a download.
                for (int i = 0; i < resfileList.size(); i++) {
                    ResfileModel resfileModel = resfileList.get(i);
                    if (resfileModel.getFileId().equals(fileid)) {
                        localUpdatetime = resfileModel.getUpdateTime();
                        break;
                    }
                }
                if (serverUpdatetime <= localUpdatetime) {
                    continue;
                }
                String path = FilePathUtilKt.appendPathComponet(resFilesDir, filename);
                // Canonical resolution rejects filenames that land outside resFiles, such as ones
                // containing "../"; those entries are skipped without downloading.
                if (!isInsideDir(resFilesDir, path)) {
                    continue;
                }
                InputStream inputStream = ResfileAPIRequest.INSTANCE.requestResfile(taskGroup, filekey).dataAsInputStrem();
                // A failed save aborts the run before the timestamp is stored, so the next sync
                // asks for the same changes again. Rows already saved for earlier files stay.
                if (!saveResFile(path, inputStream)) {
                    throw new Exception("资源包处理失败");
                }
                // The row is written only after the file is on disk, so its updatetime reflects
                // what was actually saved.
                saveData(result);
            } else if (STATUS_DELETE.equals(status)) {
                deleteData(fileid);
                // The target is the filename with its extension removed, which is the folder a zip
                // package is unpacked into. It is deleted only if it lies inside resFiles.
                String path = FilePathUtilKt.appendPathComponet(resFilesDir, FilePathUtilKt.deleteFileExt(filename));
                if (isInsideDir(resFilesDir, path)) {
                    deleteRes(path);
                }
            }
        }
        // Fonts are registered after every sync, including one with no changes, so files already
        // on disk are registered again.
        registerFont(resFilesDir);

        String servertimestamp = (String) data.get("servertimestamp");
        if (servertimestamp != null) {
            Util.saveToSharePreference(filedownSharePreKey, servertimestamp);
        }
    }

    /**
     * 判断路径是否位于指定目录之内
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops the base itself or a sibling from matching. For
            // example, /x/resFiles2/a does not start with /x/resFiles/. Resolution failures count
            // as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 将图片文件流保存本地
     */
    private boolean saveResFile(String filePath, InputStream inputStream) {
        // Any old copy is removed before writing. If the write fails, the method returns false
        // before any unzip.
        FileUtil.deleteFile(filePath);
        if (!FileUtil.writeFile(filePath, inputStream)) {
            return false;
        }
        // 处理zip资源包,解压到资源包对应的文件夹内并删除zip文件
        if (FilePathUtilKt.getFileExt(filePath).equals("zip")) {
            try {
                // For resFiles/pkg.zip, the old folder resFiles/pkg is removed, the archive is
                // extracted into resFiles, and the zip is then deleted.
                String fileDir = FilePathUtilKt.deleteFileExt(filePath);
                FileUtil.deleteDir(fileDir);
                ZipUtil.unzipFile(filePath, FilePathUtilKt.deletePathLastComponet(fileDir));
                FileUtil.deleteFile(filePath);
            } catch (IOException e) {
                // An unzip failure is reported as a probe with the file path and exception
                // details, then returns false, which makes initData throw.
                Map<String, String> logMap = new HashMap<>();
                logMap.put("filePath", filePath);
                logMap.putAll(buildError(e));

                CustomProbe probe = new CustomProbe(LOG_TAG, logMap);

                ProbeKt.sendProbe(probe);
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 构建异常日志
     *
     * @param e 异常对象
     * @return 包含异常信息的Map
     */
    private Map<String, String> buildError(Exception e) {
        Map<String, String> logMap = new HashMap<>();

        logMap.put("error", e.getMessage());
        logMap.put("exceptionType", e.getClass().getSimpleName());
        logMap.put("exceptionFullName", e.getClass().getName());

        // 获取异常堆栈
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String stackTrace = sw.toString();

        // 限制堆栈长度，避免过大
        if (stackTrace.length() > 100) {
            // The trace is cut at the last newline at or before index 100, or at index 100 if
            // there is none. For example, with a 250-character trace and a newline at 87, the
            // first 87 characters are kept plus the marker.
            int lastNewline = stackTrace.lastIndexOf('\n', 100);
            if (lastNewline == -1) lastNewline = 100;
            stackTrace = stackTrace.substring(0, lastNewline) + "... [truncated]";
        }
        logMap.put("stackTrace", stackTrace);

        // 添加根因（如果存在）
        Throwable cause = e.getCause();
        // Only the direct cause is recorded, not the deepest one in the chain.
        if (cause != null) {
            logMap.put("rootCause", cause.getMessage());
            logMap.put("rootCauseType", cause.getClass().getSimpleName());
        }

        return logMap;
    }

    /**
     * 构建错误检查数据 从本地表读取文件信息
     *
     * @return Map<String, String> key=文件名, value=JSON格式的文件信息
     */
    public Map<String, String> buildErrorCheckData() {
        Map<String, String> checkData = new HashMap<>();

        // 从本地表读取当前文件记录
        List<ResfileModel> resfileList = getTableData();

        // 将本地表中的每一条记录转换为JSON
        Gson gson = new Gson();
        // Rows that share a file name overwrite each other, so only the last one read remains. A
        // read failure yields an empty map, because getTableData catches it.
        for (ResfileModel resfileModel : resfileList) {
            // 使用 fileName 作为 key
            String key = resfileModel.getFileName();
            String value = gson.toJson(resfileModel);

            checkData.put(key, value);
        }

        return checkData;
    }

    /**
     * 下载资源删除之后使其生效
     */
    private void deleteRes(String path) {
        FileUtil.deleteDir(path);
    }

    /**
     * 自定义字体包使其生效
     */
    private void registerFont(String resFilesPath) {
        File resfileAlls = new File(resFilesPath);
        if (!resfileAlls.exists()) {
            // 首次下载还没保存目录不存在
            return;
        }
        // The listing holds both files and folders; only subfolders are examined below.
        File[] resfilePaths = resfileAlls.listFiles();
        // 如果文件夹为空则直接返回
        if (resfilePaths.length == 0) {
            return;
        }
        for (File f : resfilePaths) {
            if (f.isDirectory()) {
                File[] fontPaths = f.listFiles();
                String iconFontsPath = null;
                String metaPath = null;
                // If a folder holds several ttf or json files, the last one in listing order wins.
                for (File path : fontPaths) {
                    String extension = FilePathUtilKt.getFileExt(path.getPath());
                    if (extension != null && extension.equals("ttf")) {
                        iconFontsPath = path.getPath();
                    }
                    if (extension != null && extension.equals("json")) {
                        metaPath = path.getPath();
                    }
                }
                // Registration needs both a font and non-empty metadata; folders missing either
                // are skipped.
                if (TextUtils.isEmpty(iconFontsPath) || TextUtils.isEmpty(metaPath)) {
                    continue;
                }
                String metaData = FileUtil.readFile(metaPath);
                if (TextUtils.isEmpty(metaData)) {
                    continue;
                }
                IconDataManager.INSTANCE.registerFont(metaData, iconFontsPath);
            }
        }
    }

    /**
     * Clearing the table, the timestamp and the folder together makes the next sync download
     * everything again.
     */
    public void clearData() {
        clearTable();
        Util.removeSharePreference(this.filedownSharePreKey);
        String appDir = FilePathUtilKt.appFilesDirPath();
        String resFilesDir = FilePathUtilKt.appendPathComponets(appDir, this.userUniqueId, "resFiles");
        FileUtil.deleteDir(resFilesDir);
    }

    private void clearTable() {
        try {
            sqLiteMaster.delete("resfile");
        } catch (Exception e) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("table", "delete resfile");
            ExceptionKt.printStackTraceAndLog(e, errorMap);
        }
    }

    private List<ResfileModel> getTableData() {
        List<ResfileModel> response = new ArrayList<ResfileModel>();
        try {
            // Status and updatetime are read as Long, and a missing updatetime becomes 0. If an
            // error occurs partway, it is logged and the rows read so far are returned.
            List<Map<String, Object>> resfileListTemp = sqLiteMaster.select("select * from resfile");
            for (int i = 0; i < resfileListTemp.size(); i++) {
                Map<String, Object> temp = resfileListTemp.get(i);
                String fileid = (String) temp.get("fileid");
                String filekey = (String) temp.get("filekey");
                String filename = (String) temp.get("filename");
                String descr = (String) temp.get("descr");
                Long status = (Long) temp.get("status");
                Long updatetime = 0l;
                if (temp.get("updatetime") != null) {
                    updatetime = (Long) temp.get("updatetime");
                }
                ResfileModel resfileModel = new ResfileModel(fileid, filekey, filename, descr, updatetime, status);
                response.add(resfileModel);
            }
        } catch (Exception e) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("table", "select resfile");
            ExceptionKt.printStackTraceAndLog(e, errorMap);
        }
        return response;
    }

    private void deleteData(String fileid) {
        try {
            // 转义单引号，避免拼接 SQL 字符串时被注入
            String escapedFileid = fileid == null ? null : fileid.replace("'", "''");
            // A failed delete is logged but not thrown, so the sync goes on to remove the folder.
            sqLiteMaster.delete("resfile", String.format("fileid='%s'", escapedFileid));
        } catch (Exception e) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("table", "delete resfile");
            errorMap.put("fileid", fileid);
            ExceptionKt.printStackTraceAndLog(e, errorMap);
        }
    }

    private void saveData(Map<String, Object> data) {
        try {
            // A failed upsert is logged but not thrown. The file stays on disk without a row, so
            // its local time counts as 0 on the next comparison.
            sqLiteMaster.insertOrReplace("resfile", data);
        } catch (Exception e) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("table", "insert or replace resfile");
            errorMap.put("data", data);
            ExceptionKt.printStackTraceAndLog(e, errorMap);
        }
    }
}
