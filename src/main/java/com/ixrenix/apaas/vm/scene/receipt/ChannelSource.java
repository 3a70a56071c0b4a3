/*
 * Payment channels keyed by a lowercase English name. match maps a name to a constant, and
 * getChineseName returns a display label; unknown input falls back to WEIXIN or its label.
 */
package com.ixrenix.apaas.vm.scene.receipt;

public enum ChannelSource {

    WEIXIN("weixin"), ALIPAY("alipay"), UNIONPAY("unionpay"), QQ("qq"), JD("jd");

    String englishName;

    private ChannelSource(String englishName) {
        this.englishName = englishName;
    }

    /**
     * The comparison is exact and case-sensitive, so "Alipay" returns WEIXIN. A null name throws
     * NullPointerException because name.equals is called on it.
     */
    public static ChannelSource match(String name) {
        for (ChannelSource item : ChannelSource.values()) {
            if (name.equals(item.englishName)) {
                return item;
            }
        }
        return WEIXIN;
    }

    public String getEnglishName() {
        return englishName;
    }

    /**
     * The default branch covers "weixin".
     */
    public String getChineseName() {
        switch (englishName) {
            case "alipay":
                return "支付宝";
            case "unionpay":
                return "银联";
            case "qq":
                return "QQ";
            case "jd":
                return "京东";
            default:
                return "微信";
        }
    }
}
