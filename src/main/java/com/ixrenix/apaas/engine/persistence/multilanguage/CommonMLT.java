/*
 * Translates Chinese source strings using a dictionary bundled as the asset
 * languages/mlanguages.json. The constructor reads the asset and parses it with Gson, indexing
 * each Language entry by its Chinese text. getTextResource then picks the field for
 * LanguageConfig's current language and falls back to the key when nothing is found.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.Language;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLModel;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLanguages;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class CommonMLT {
    private Context context;

    private HashMap<String, Language> hashMap;

    public CommonMLT(Context context) {
        this.context = context;

        // On an IOException readJSONFromAsset returns null, Gson then yields null, and the map
        // stays empty, so every lookup falls back to its key.
        String json = readJSONFromAsset();
        parseJson(json);
    }

    public boolean canTranslate (String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Null or empty keys return false before the lookup; otherwise this is true only when the
        // asset has an entry whose Chinese text equals the key.
        return hashMap.get(key) != null;
    }

    public String getTextResource(String key) {
        Language language = hashMap.get(key);
        String value = "";
        if (language != null) {
            MLanguages currentLanguage = LanguageConfig.getCurrentLanguage();
            switch (currentLanguage) {
                case CHINESE:
                    value = language.getChinese();
                    break;
                case TRADCHINESE:
                    value = language.getTradchinese();
                    break;
                case ENGLISH:
                    value = language.getEnglish();
                    break;
                case OTHER:
                    value = language.getOther();
                    break;
                default:
                    break;
            }
        }
        // An unknown key, a language field missing from the JSON (null) or an empty one all return
        // the key itself, e.g. "确定" with no English text stays "确定".
        if(value != null && !value.equals("")) {
            return value;
        } else {
            return key;
        }

    }

    private void parseJson(String json) {
        Gson gson = new GsonBuilder().create();

        // The map is created before the null check, so later lookups never meet a null map even
        // when parsing produced nothing.
        hashMap = new HashMap<>();
        MLModel mlModel = gson.fromJson(json, MLModel.class);
        if (mlModel == null) {
            return;
        }
        for (Language language : mlModel.getLanguages()) {
            // If two entries share the same Chinese text, the later one replaces the earlier.
            hashMap.put(language.getChinese(), language);
        }
    }

    public String readJSONFromAsset() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("languages/mlanguages.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
