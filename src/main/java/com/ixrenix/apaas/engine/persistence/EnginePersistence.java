/*
 * Holds one user's business database and the data modules built on it, and runs their startup data
 * sync. userLogin copies the bundled database for the user and opens it. It then builds each
 * module on the shared SQLiteMaster, and only after that publishes the instance in the static
 * field that the static helpers read. initBasicData hands every module's initData, one after
 * another, to a dispatcher task. It merges their 0–100 progress reports into one overall figure
 * and stops at the first failure. userLogout closes the database and clears the static field, so
 * getBizDB, register and initBasicData need a new login before they work again.
 */
package com.ixrenix.apaas.engine.persistence;

import com.ixrenix.apaas.engine.bizuiengine.offlinegate.OfflineGateCoordinator;
import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicManager;
import com.ixrenix.apaas.engine.persistence.multilanguage.MLTranslator;
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineDataManager;
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskDownloader;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationManager;
import com.ixrenix.apaas.engine.persistence.resfile.DownloadResFileManager;
import com.ixrenix.apaas.engine.persistence.serviceid.ServiceIDManager;
import com.ixrenix.apaas.engine.persistence.uiform.UIFormManager;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode;
import com.ixrenix.apaas.servicese.flyeye.tenant.TenantAuth;
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.apaas.utils.FileUtil;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EnginePersistence {
    /**
     * Set only at the end of a successful userLogin and cleared by userLogout. It is volatile so
     * threads using the static helpers see the latest instance.
     */
    public static volatile EnginePersistence enginePersistence ;

    ServiceIDManager serviceIDManager;
    BizLogicManager bizLogicManager;
    MLTranslator mlTranslator;
    PageNavigationManager pageNavigationManager;
    private DownloadResFileManager downloadResFileManager;
    private SQLiteMaster sqLiteMaster;
    OfflineDataManager offlineDataManager;
    OfflineTaskDownloader offlineTaskDownloader;
    UIFormManager uiFormManager;

    /**
     * Modules added through register run after the built-in modules and before the lifecycle task.
     * They belong to this instance only.
     */
    List<InitDataInterface> customData = new ArrayList<>();

    public void userLogin(String userUniqueId){
        String stage = null;
        try {
            // Each user gets a separate database file, e.g. user id 42 gives BizDB-42.db, copied
            // from the bundled BizDB.db asset when needed.
            String dbFileName = String.format("BizDB-%s.db", userUniqueId);
            if (!FileUtil.copyAssetIfNeed("BizDB.db", FilePathUtilKt.appDatabasePath(dbFileName))) {
                throw new IllegalStateException("copyAssetIfNeed returned false: " + dbFileName);
            }
            
            SQLiteOpenHelper bizDBOpenHelper = new SQLiteOpenHelper(ApplicationContext.context, dbFileName,  Integer.MAX_VALUE);
            sqLiteMaster = new SQLiteMaster(bizDBOpenHelper.getWritableDb());
            // stage records the last step that succeeded, so the failure span can name where login
            // stopped. It becomes non-null only once the database is open.
            stage = "db_opened";
            serviceIDManager = new ServiceIDManager(sqLiteMaster); stage = "ServiceIDManager";
            bizLogicManager = new BizLogicManager(sqLiteMaster, userUniqueId); stage = "BizLogicManager";
            offlineDataManager = new OfflineDataManager(sqLiteMaster, userUniqueId); stage = "OfflineDataManager";
            offlineTaskDownloader = new OfflineTaskDownloader(sqLiteMaster, userUniqueId); stage = "OfflineTaskDownloader";
            uiFormManager = new UIFormManager(sqLiteMaster, userUniqueId); stage = "UIFormManager";
            mlTranslator = new MLTranslator(sqLiteMaster, userUniqueId); stage = "MLTranslator";
            pageNavigationManager = new PageNavigationManager(sqLiteMaster, userUniqueId); stage = "PageNavigationManager";
            downloadResFileManager = new DownloadResFileManager(sqLiteMaster, userUniqueId); stage = "DownloadResFileManager";
            // Published last, so a failure in any module constructor leaves the static field as it
            // was.
            enginePersistence = this;
        } catch(Exception e){
            // The failure is traced on a thread-local span that is pushed, given its attributes,
            // popped and ended. If no span is made, only the cleanup and the rethrow happen.
            final SpanProbe span = SpanProbeKt.makeThreadLocalSpan(FlyEye.INSTANCE, "EnginePersistence.userLogin");
            if (span != null) {
                SpanProbeKt.pushThreadLocal(span);
                span.setAttribute("userUniqueId", userUniqueId);
                span.setAttribute("last_ok_step", stage != null ? stage : "before_db");
                span.setAttribute("failed_before_assign", String.valueOf(enginePersistence == null));
                span.recordException(e).setErrorStatus();
                SpanProbeKt.popThreadLocal(span);
                span.end();
            }
            // The handle is closed only when this call got as far as opening it, which a non-null
            // stage shows. The exception is then rethrown to the caller.
            if (stage != null && sqLiteMaster != null) {
                sqLiteMaster.close();
                sqLiteMaster = null;
            }
            throw e;
        }
    }

    /**
     * Clears the resource-file module's data and runs its initData again. Progress goes straight
     * to the given callback instead of through the combined reporting in initData.
     */
    public void reInitRes(InitDataInternalCallback callback){
        downloadResFileManager.clearData();
        downloadResFileManager.initData(callback);
    }

    public Map<String, String> buildResErrorMsg(){
        return downloadResFileManager.buildErrorCheckData();
    }

    /**
     * Needs a prior successful login, since offlineTaskDownloader is used without a null check.
     * Pending downloads are cancelled before the database is closed.
     */
    public void userLogout(){
        OfflineGateCoordinator.clearSummaryCache();
        offlineTaskDownloader.cancel();
        if (sqLiteMaster != null) {
            sqLiteMaster.close();
        }
        sqLiteMaster = null;
        enginePersistence = null;
    }

    /**
     * Cancels downloads first, then wipes the data of the listed modules; serviceIDManager and
     * mlTranslator are not cleared here.
     */
    private void cleanData(){
        OfflineGateCoordinator.clearSummaryCache();
        offlineTaskDownloader.cancel();
        uiFormManager.clearData();
        downloadResFileManager.clearData();
        bizLogicManager.clearData();
        pageNavigationManager.clearData();
        offlineDataManager.clearData();
    }

    /**
     * Builds the run order: the tenant config task at index 0, then the fixed modules, the offline
     * data module only when it says an update is needed, the registered modules, and the lifecycle
     * task last.
     */
    private void initData(InitDataCallback callback){
        List<InitDataInterface> initDataInterfaces = new ArrayList<>();
        initDataInterfaces.add(serviceIDManager);
        initDataInterfaces.add(bizLogicManager);
        initDataInterfaces.add(mlTranslator);
        initDataInterfaces.add(pageNavigationManager);
        initDataInterfaces.add(downloadResFileManager);
        initDataInterfaces.add(uiFormManager);
        if (offlineDataManager.isNeedUpdate()){
            initDataInterfaces.add(offlineDataManager);
        }
        initDataInterfaces.addAll(customData);
        // Inserted at index 0 so the tenant configuration is updated before the first module runs.
        initDataInterfaces.add(0, new InitDataInterface() {
            @Override
            public void initData(InitDataInternalCallback callback) {
                callback.progressReport(0f,"正在为您加载数据");
                TenantAuth.INSTANCE.updateConfig();
                callback.progressReport(100f,"正在为您加载数据");
                callback.progressReportFinished(null);
            }
        });
        initDataInterfaces.add(new InitDataInterface() {
            @Override
            public void initData(InitDataInternalCallback callback) {
                callback.progressReport(0f,"正在为您加载数据");
                ServiceLifecycleManager.INSTANCE.performOnInitData();
                callback.progressReport(100f,"正在为您加载数据");
                callback.progressReportFinished(null);
            }
        });
        final List<InitDataInterface> list = initDataInterfaces;
        // step is the module count after all additions. It scales progress and detects completion.
        // With no offline update and nothing registered it is 8, so each finished module adds 12.5
        // to overall progress.
        final int step = list.size();
        // A map holds the running sum because lambdas can only capture effectively final locals.
        // finished counts the modules that ended without error.
        final Map<String, Float> total = new HashMap<>();
        total.put("total", 0f);
        final AtomicInteger finished = new AtomicInteger();
        final SpanProbe probe = SpanProbeKt.makeThreadLocalSpan(FlyEye.INSTANCE, "离线数据更新");
        if (probe != null) probe.setAttribute("task", list.toString());
        // Modules are called one after another inside this task. The loop calls the next initData
        // as soon as the previous call returns, so a module that finishes asynchronously overlaps
        // with the next one.
        Dispatcher.Companion.thread(() -> {
            for (int i = 0; i < list.size(); i++) {
                InitDataInterface idi;
                // Reading under the list's lock pairs with the clear on failure. Once a module
                // reports an error the list empties and the size check ends the loop, so later
                // modules never start.
                synchronized (list) {
                    if (i >= list.size()) break;
                    idi = list.get(i);
                }
                final SpanProbe finalChildProbe;
                if (probe != null) {
                    // Each module gets a child span named from its class name. The span stays on
                    // the thread-local stack until that module reports it has finished.
                    final SpanProbe childProbe = SpanProbeKt.makeSpan(FlyEye.INSTANCE, FilePathUtilKt.getFileExt(idi.getClass().getName()), probe.nextSpan());
                    if (childProbe != null) SpanProbeKt.pushThreadLocal(childProbe);
                    finalChildProbe = childProbe;
                } else {
                    finalChildProbe = null;
                }
                final int index = i;
                idi.initData(new InitDataInternalCallback() {
                    @Override
                    public void progressReport(float progress, String msg) {
                        // Every report is added: a module's reports are increments that add up
                        // to 100 (0 then 100, or OfflineDataManager's per-object steps).
                        total.put("total", total.get("total") + progress);
                        // Overall progress is the sum of all reports divided by step, e.g. with
                        // step 8 and two modules done the sum 200 gives 25.
                        final float totalProgress = total.get("total")/step;
                        Dispatcher.Companion.main(() -> {
                            callback.progressReport(totalProgress, msg);
                            return null;
                        });
                    }

                    @Override
                    public void progressReportFinished(Exception exception) {
                        final SpanProbe finalProbe = finalChildProbe;
                        if (finalProbe != null) {
                            SpanProbeKt.popThreadLocal(finalProbe);
                            if (exception != null) finalChildProbe.recordException(exception).setStatus(StatusCode.ERROR);
                            finalChildProbe.end();
                        }
                        // The error goes to the caller through the main dispatcher, and finished
                        // is not incremented for this module. After that, the success completion
                        // can no longer be reached.
                        if (exception != null) {
                            ExceptionKt.printStackTraceAndLog(exception);
                            synchronized (list) {
                                list.clear();
                            }
                            Dispatcher.Companion.main(() -> {
                                callback.progressReportFinished(exception);
                                return null;
                            });
                            return;
                        }
                        // Overall completion is reported when every module has finished
                        // without error.
                        if (finished.incrementAndGet() == step) {
                            Dispatcher.Companion.main(() -> {
                                callback.progressReportFinished(null);
                                return null;
                            });
                        }
                    }
                });
            }
            // Ends the parent span once every module has been started, which can come before
            // asynchronous modules finish.
            if (probe != null) probe.end();
            return null;
        });
    }


    /**
     * Returns null when no user is logged in, that is before a successful userLogin or after
     * userLogout.
     */
    public static SQLiteMaster getBizDB(){
        if (enginePersistence == null){
            return null;
        } else {
            return enginePersistence.sqLiteMaster;
        }
    }

    /**
     * @param initDataInterface:  用户在 InitDataInterface的实现方法内必须在执行具体的数据更新逻辑后，使用InitDataInternalCallback
     *                          通知引擎子模块进行进度的回调上报 progressReport， 并在模块内的数据初始化任务完结时，通知引擎子模块上报
     *                          progressReportFinished, 此处通知的都为进度系数，即在progressReport传入的progress范围为0-100
     */
    public static void register(InitDataInterface initDataInterface) throws Exception {
        // Needs a live instance. Registering must happen after login and before initBasicData for
        // the module to be part of that run.
        if (enginePersistence == null){
            throw new Exception("enginePersistence instance is empty");
        } else {
            enginePersistence.customData.add(initDataInterface);
        }
    }

    public static void initBasicData(InitDataCallback initDataCallback){
        // Without an instance the failure goes straight to the callback on the calling thread, not
        // through the main dispatcher.
        if (enginePersistence == null){
            initDataCallback.progressReportFinished(new Exception("enginePersistence instance is empty"));
        } else {
            enginePersistence.initData(initDataCallback);
        }

    }

    public static void clearBasicData(){
        // Engine preferences are cleared even when no user is logged in, and that includes the
        // per-user sync timestamps. Module data is cleared only when an instance exists.
        Util.clearEngineSharedPreferences();
        if (enginePersistence != null){
            enginePersistence.cleanData();
        }
    }
}
