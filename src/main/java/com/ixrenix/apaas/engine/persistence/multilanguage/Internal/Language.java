/*
 * Holds one dictionary entry, the same text in four language variants, filled by Gson from
 * same-named JSON keys and read through the getters.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage.Internal;

public class Language {

    String chinese;
    String tradchinese;
    String english;
    String other;

    public String getChinese() { return this.chinese; }
    public String getTradchinese() { return this.tradchinese; }
    public String getEnglish() { return this.english; }
    public String getOther() { return this.other; }
}
