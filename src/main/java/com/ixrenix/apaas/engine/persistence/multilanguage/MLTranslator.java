/*
 * Translates Chinese text into the current language using a pl_language table in SQLite that is
 * synced from a server. initData fetches the records changed since the timestamp stored for this
 * appTag, writes them inside one transaction callback, and then saves the server's timestamp.
 * getTextResource checks an LRU cache keyed by Chinese text before querying the column named after
 * the current language, and it caches either the translation or the key itself. The constructor
 * preloads that cache on a background thread. The class also acts as the MLCallback behind the
 * language-selection popup.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixrenix.apaas.engine.persistence.InitDataInterface;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLPopupHelper;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLanguages;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster;
import com.ixrenix.apaas.utils.sqlite.SQLiteValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MLTranslator implements InitDataInterface, MLPopupHelper.MLCallback {

    private static final String MLT_TIME_STAMP_KEY = "MLTTimeStamp";
    /**
     * Per-app preference key, e.g. appTag "crm" gives "MLTTimeStampcrm", so each app tracks its
     * own sync point.
     */
    private final String mltSharePreKey;

    BizTaskGroup taskGroup = new BizTaskGroup();
    SQLiteMaster sqLiteMaster;


    private LruCache<String, String> mltCache;

    public MLTranslator(SQLiteMaster sqLiteMaster, String appTag) {
        this.sqLiteMaster = sqLiteMaster;
        mltSharePreKey = MLT_TIME_STAMP_KEY + appTag;

        int maxMemory = (int)Runtime.getRuntime().maxMemory();
        // Because sizeOf below returns LruCache's default of 1, this limit counts entries, not
        // bytes: a 256 MB heap gives 268435456 / 8 = 33554432 entries.
        int cacheSize = maxMemory / 8;
        mltCache = new LruCache<String, String>(cacheSize) {

            @Override
            protected int sizeOf(String key, String value) {
                return super.sizeOf(key, value);
            }
        };

        // Runs on another thread, so lookups made right after construction may still miss the
        // cache and go to SQL.
        preloadResource();
    }


    /**
     * 弹出选择
     */
    public void popUpSelectLanguage(Context context) {
        MLPopupHelper.constructPopupMenu(context, "请选择语言", this);
    }

    @Override
    public List<String> getInitData() {

        List<String> strings = new ArrayList<>();
        // ArrayList.add(index, ...) needs the index to be at most the current size, so the int
        // values must run 0, 1, 2, 3 in this insertion order; each label then sits at its
        // language's int value.
        strings.add(MLanguages.CHINESE.getIntValue(), "简体中文");
        strings.add(MLanguages.TRADCHINESE.getIntValue(), "繁體中文");
        strings.add(MLanguages.ENGLISH.getIntValue(), "English");
        strings.add(MLanguages.OTHER.getIntValue(), "日本語の");

        return strings;
    }

    @Override
    public int getSelectedIndex() {
        // Same int value as the list position in getInitData, so the popup preselects the current
        // language.
        return LanguageConfig.getCurrentLanguage().getIntValue();
    }


    @Override
    public void onItemSelected(int index) {
    }

    public String getCurrentLanguage() {
        return LanguageConfig.getCurrentLanguage() == null ? "" : LanguageConfig.getCurrentLanguage().toString();
    }


    @Override
    public void initData(InitDataInternalCallback internalCallback) {

        try {
            // Progress is reported as 0 and then 100 around the sync. Success finishes with null,
            // and any exception is passed to progressReportFinished instead of propagating.
            internalCallback.progressReport(0, "正在为您加载数据");

            initData();

            internalCallback.progressReport(100, "正在为您加载数据");
            internalCallback.progressReportFinished(null);
        } catch (Exception e) {
            internalCallback.progressReportFinished(e);
        }
    }

    private void initData() throws Exception {

        // The default "0" is sent on the first sync, before any server timestamp has been saved.
        String timestamp = Util.getValueByKeyFromSharePreference(mltSharePreKey, "0");

        Map<String, ?> responseMap = MLTranslatorAPIRequest.INSTANCE.requestMLTranslator(taskGroup, timestamp).dataAsMap();

        List<Map<String, Object>> records = (List<Map<String, Object>>) responseMap.get("records");

        // Records are written before the timestamp is saved, so if writing throws, the timestamp
        // stays unchanged and the next sync asks for the same range again.
        updateLanguageTable(records);

        String servertimestamp = (String) responseMap.get("servertimestamp");
        // When the response has no servertimestamp, the previous value is kept.
        if (servertimestamp != null) {
            Util.saveToSharePreference(mltSharePreKey, servertimestamp);
        }
    }

    private void updateLanguageTable(final List<Map<String, Object>> data) throws Exception {
        sqLiteMaster.execTransaction(new SQLiteMaster.TransactionCallback() {
            @Override
            public void exec(SQLiteMaster sqLiteMaster) throws Exception {

                for (Map<String, Object> mapItem : data) {
                    sqLiteMaster.insertOrReplace("pl_language", mapItem);
                }
            }
        });

    }


    // region translation

    public String getTextResource(String key) {
        if (TextUtils.isEmpty(key)) {
            // Null and empty keys are returned unchanged, without touching the cache or the
            // database.
            return key;
        }

        String value = mltCache.get(key);
        // An empty cached value counts as a miss and falls through to SQL.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        try {
            value = getTextResourceFromSQL(LanguageConfig.getCurrentLanguage().toString(), key);
            if (TextUtils.isEmpty(value)) {
                // Caching the key itself means untranslated text is answered from the cache next
                // time instead of being queried again.
                mltCache.put(key, key);
                return key;
            } else {
                mltCache.put(key, value);
                return value;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return key;
        }
    }


    /**
     * Returns the language column of the first row whose chinese column equals the given text, or
     * null when no row matches or the query throws.
     */
    public String getTextResourceFromSQL(String language, String chinese) {
        try {

            // 转义单引号，避免破坏SQL语句
            String mltString = "select " + language + " from pl_language where chinese = '" + chinese.replace("'", "''") + "'";

            List<Map<String, Object>> list = sqLiteMaster.select(mltString);
            if (list.size()> 0) {
                Map<String, Object> record = list.get(0);

                return SQLiteValue.INSTANCE.toString(record.get(language));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void preloadResource() {
        MLanguages mlt = LanguageConfig.getCurrentLanguage();
        // With Chinese current, each value would equal its Chinese key, so there is nothing to
        // preload.
        if (mlt == MLanguages.CHINESE) {
            return;
        }

        Dispatcher.Companion.thread(() -> {

            try {
                String language = mlt.toString();
                // Reads every row's current-language column together with its chinese column,
                // which becomes the cache key that getTextResource looks up.
                String mltString = "select " + language + ", " + MLanguages.CHINESE.toString() + " from pl_language";

                List<Map<String, Object>> list = sqLiteMaster.select(mltString);
                if (list.size()> 0) {
                    for (Map<String, Object> record : list) {
                        String value = SQLiteValue.INSTANCE.toString(record.get(language));
                        String chinese = SQLiteValue.INSTANCE.toString(record.get(MLanguages.CHINESE.toString()));

                        mltCache.put(chinese, value);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        });
    }

    // endregion


}
