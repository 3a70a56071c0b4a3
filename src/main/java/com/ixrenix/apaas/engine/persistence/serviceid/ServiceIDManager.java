/*
 * Hands out unique IDs from a pool kept in the local serviceid table and refills that table from
 * the server whenever it holds fewer than 4000 rows. getUniversalUniqueId loads up to 1000 rows
 * into memory, serves them one at a time and deletes each served row from the table. It falls back
 * to a SnowFlake id when the pool is empty. After every call it queues a refill check on a single
 * background thread. initData runs the same threshold check once during startup and reports
 * progress through the callback.
 */
package com.ixrenix.apaas.engine.persistence.serviceid;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.utils.SnowFlake;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 业务ID的管理类，用于动态维护业务ID缓存池
 */
public class ServiceIDManager implements InitDataInterface {

    private static final String TAG = "ServiceIDManager";

    private SQLiteMaster sqLiteMaster;

    private BizTaskGroup taskGroup = new BizTaskGroup();

    /**
     * In-memory batch of pooled IDs that are still present in the table until served; guarded by
     * the instance lock in getUniversalUniqueId.
     */
    private List<String> cacheID = new ArrayList<>();

    /**
     * A single worker thread, so queued refill checks run one after another in the order they were
     * submitted.
     */
    private ExecutorService execute = Executors.newSingleThreadExecutor();

    /**
     * Set while a refill is downloading and inserting; it is read under the class lock, so only
     * one refill runs at a time.
     */
    private volatile boolean isFeeding;

    public ServiceIDManager(SQLiteMaster sqLiteMaster) {
        this.sqLiteMaster = sqLiteMaster;
        isFeeding = false;
    }

    @Override
    public void initData(InitDataInternalCallback internalCallback) {
        try {
            internalCallback.progressReport(0, "正在为您加载数据");
            // Throws on a failed count query or download; the catch then reports completion with
            // that exception instead of a null error.
            initData();
            internalCallback.progressReport(100, "正在为您加载数据");
            internalCallback.progressReportFinished(null);
        } catch (Exception e) {
            internalCallback.progressReportFinished(e);
        }

    }

    //表中id数量不足时补充
    private void initData() throws Exception {
        if (amIHungry()) {
            feedIds();
        }
    }

    public String getUniversalUniqueId() {
        synchronized (this) {

            String id;
            if (cacheID.isEmpty()) {
                try {
                    // Only the first column of each row is read; at most 1000 rows are loaded, so
                    // the table is queried again only after this batch is used up.
                    sqLiteMaster.select("select * from serviceid limit 1000", new SQLiteMaster.SelectCallback() {
                        @Override
                        public void currentRow(Cursor cursor) throws Exception {
                            cacheID.add(cursor.getString(0));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!cacheID.isEmpty()) {

                id = cacheID.get(0);
                cacheID.remove(0);

            } else {
                id = "";
            }

            if (!TextUtils.isEmpty(id)) {

                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("serviceid", id);
                    // Removing the served row keeps the same ID from being loaded again by a later
                    // batch or after a restart; a failed delete is only printed.
                    sqLiteMaster.delete("serviceid", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when both the cache and the table are empty, or when the stored value
                // was empty; the numeric SnowFlake id is turned into text.
                id = SnowFlake.Companion.getNextId() +"";
            }

            // Runs for every ID handed out, including fallback ones, so a drained table is
            // refilled in the background without blocking the caller.
            execute.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        feedMeIfNeeded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return id;
        }

    }

    private void feedMeIfNeeded() throws Exception {

        // Counted outside the lock, so two queued checks can both see a low count; the isFeeding
        // test below keeps the second one from downloading again.
        boolean hungry = amIHungry();

        synchronized (ServiceIDManager.class) {
            if (hungry && !isFeeding) {
                isFeeding = true;
                try {
                    feedIds();
                } finally {
                    isFeeding = false;
                }
            }
        }
    }


    //<editor-fold desc="db relative">

    /**
     * 判断数据库中的id数量是否不足
     */
    private boolean amIHungry() throws Exception {

        List<Map<String, Object>> res = sqLiteMaster.select("select count(*) as count from serviceid");
        // Example: with 3999 rows left this returns true and a refill adds up to 8000 more, giving
        // up to 11999 rows.
        return SQLiteValue.INSTANCE.toInt(res.get(0).get("count")) < 4000;
    }

    private void feedIds() throws Exception {

        // Asks the server for 8000 IDs; any exception propagates to initData or is printed by the
        // background task.
        List serviceIds = ServiceIDAPIRequest.INSTANCE.requestID(taskGroup, 8000).dataAsList();

        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {
                for (Object object : serviceIds) {
                    // Entries that are not strings are skipped; all inserts share one transaction.
                    if (!(object instanceof String)) continue;

                    Map<String, String> map = new HashMap<>();
                    map.put("serviceid", (String) object);

                    sqLiteMaster.insert("serviceid", map);
                }
            }
        });

    }
    //</editor-fold>
}
