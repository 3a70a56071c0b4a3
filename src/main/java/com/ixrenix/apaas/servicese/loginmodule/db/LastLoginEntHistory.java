/*
 * Carries a flat record of 36 values: a Long _id, seven booleans and 28 Strings, with no behaviour
 * beyond storing them. Every field is public and also has a getter and a setter, so code can read
 * or write either way and both reach the same storage. The full constructor takes the values by
 * position in declaration order. The no-argument constructor leaves the record for callers to fill
 * one field at a time. No value is checked or converted anywhere in the class.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

public class LastLoginEntHistory {

    /**
     * _id is a boxed Long, so it can be null, unlike the primitive flags, which read false until
     * set.
     */
    public Long _id;
    public String entName;
    public String business;
    public String config;
    /**
     * supportsmslogin is a boolean while supportqrcodelogin further down is a String, so code
     * reading them must treat one as a flag and the other as text.
     */
    public boolean supportsmslogin;
    public String resetPwdStrategy;
    public String logo;
    public String background;
    public String bgImageViewContentMode;
    public String themecolor;
    public String skin;
    public String encryptpwd;
    public boolean forcechangepwd;
    public String initpassword;
    public String checkpwdexp;
    public String changepwdtip;
    public String openauths;
    public boolean offlinebgload;
    public String litheform;
    public String ipaas;
    public String supportqrcodelogin;
    public String localizing;
    public String flyeye;
    public String tenantcode;
    public String showappsgroupname;
    public boolean forcecamera;
    public boolean startfalconservice;
    public String onlineservice;
    public boolean enablepagecache;
    public boolean pagecachecustomizable;
    public String protocol;
    public String entraw;
    public String tenantraw;
    public String positionauth;
    public String applistauth;
    public String androidFontSizeStandardization;  //字体配置
    /**
     * Leaves every field at its Java default: null for _id and the 28 Strings, false for the seven
     * booleans.
     */
    public LastLoginEntHistory() {
    }

    /**
     * The 36 parameters follow the field declaration order exactly. Many neighbouring parameters
     * share a type, so passing two of them in swapped order compiles silently and stores each in
     * the other's field. For example, themecolor is the 10th argument and skin the 11th, both
     * Strings; likewise enablepagecache and pagecachecustomizable are adjacent booleans at
     * positions 29 and 30.
     */
    public LastLoginEntHistory(Long _id, String entName, String business, String config, boolean supportsmslogin, String resetPwdStrategy,
                               String logo, String background, String bgImageViewContentMode, String themecolor, String skin, String encryptpwd, boolean forcechangepwd,
                               String initpassword, String checkpwdexp, String changepwdtip,
                               String openauths, boolean offlinebgload, String litheform, String ipaas, String supportqrcodelogin, String localizing,
                               String flyeye, String tenantcode, String showappsgroupname, boolean forcecamera, boolean startfalconservice,
                               String onlineservice, boolean enablepagecache,boolean pagecachecustomizable,  String protocol,
                               String entraw, String tenantraw, String positionauth, String applistauth,String androidFontSizeStandardization
    ) {
        // Each value is stored as passed, with no null check, so a null argument leaves that
        // String or _id null.
        this._id = _id;
        this.entName = entName;
        this.business = business;
        this.config = config;
        this.supportsmslogin = supportsmslogin;
        this.resetPwdStrategy = resetPwdStrategy;
        this.logo = logo;
        this.background = background;
        this.bgImageViewContentMode = bgImageViewContentMode;
        this.themecolor = themecolor;
        this.skin = skin;
        this.encryptpwd = encryptpwd;
        this.forcechangepwd = forcechangepwd;
        this.initpassword = initpassword;
        this.checkpwdexp = checkpwdexp;
        this.changepwdtip = changepwdtip;
        this.openauths = openauths;
        this.offlinebgload = offlinebgload;
        this.litheform = litheform;
        this.ipaas = ipaas;
        this.supportqrcodelogin = supportqrcodelogin;
        this.localizing = localizing;
        this.flyeye = flyeye;
        this.tenantcode = tenantcode;
        this.showappsgroupname = showappsgroupname;
        this.forcecamera = forcecamera;
        this.startfalconservice = startfalconservice;
        this.onlineservice = onlineservice;
        this.enablepagecache = enablepagecache;
        this.pagecachecustomizable = pagecachecustomizable;
        this.protocol = protocol;
        this.entraw = entraw;
        this.tenantraw = tenantraw;
        this.positionauth = positionauth;
        this.applistauth = applistauth;
        this.androidFontSizeStandardization = androidFontSizeStandardization;
    }

    /**
     * The accessors are not in field order: themecolor's come first and bgImageViewContentMode's
     * sit near the end, so look them up by name rather than position.
     */
    public String getThemecolor() {
        return themecolor;
    }

    /**
     * Setters only assign the public field and update or notify nothing else, so assigning the
     * field directly has exactly the same effect.
     */
    public void setThemecolor(String themecolor) {
        this.themecolor = themecolor;
    }

    /**
     * Returns null until an id is supplied through the constructor, this setter or the public
     * field.
     */
    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Boolean getters here use the get prefix, as in getSupportsmslogin; forcecamera alone also
     * has an is-prefixed form.
     */
    public boolean getSupportsmslogin() {
        return supportsmslogin;
    }

    public void setSupportsmslogin(boolean supportsmslogin) {
        this.supportsmslogin = supportsmslogin;
    }

    public String getResetPwdStrategy() {
        return resetPwdStrategy;
    }

    public void setResetPwdStrategy(String resetPwdStrategy) {
        this.resetPwdStrategy = resetPwdStrategy;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getEncryptpwd() {
        return encryptpwd;
    }

    public void setEncryptpwd(String encryptpwd) {
        this.encryptpwd = encryptpwd;
    }

    public boolean getForcechangepwd() {
        return forcechangepwd;
    }

    public void setForcechangepwd(boolean forcechangepwd) {
        this.forcechangepwd = forcechangepwd;
    }

    public String getInitpassword() {
        return initpassword;
    }

    public void setInitpassword(String initpassword) {
        this.initpassword = initpassword;
    }

    public String getCheckpwdexp() {
        return checkpwdexp;
    }

    public void setCheckpwdexp(String checkpwdexp) {
        this.checkpwdexp = checkpwdexp;
    }

    public String getChangepwdtip() {
        return changepwdtip;
    }

    public void setChangepwdtip(String changepwdtip) {
        this.changepwdtip = changepwdtip;
    }

    public String getOpenauths() {
        return openauths;
    }

    public void setOpenauths(String openauths) {
        this.openauths = openauths;
    }

    public boolean getOfflinebgload() {
        return offlinebgload;
    }

    public void setOfflinebgload(boolean offlinebgload) {
        this.offlinebgload = offlinebgload;
    }

    public String getLitheform() {
        return litheform;
    }

    public void setLitheform(String litheform) {
        this.litheform = litheform;
    }

    public String getIpaas() {
        return ipaas;
    }

    public void setIpaas(String ipaas) {
        this.ipaas = ipaas;
    }

    public String getSupportqrcodelogin() {
        return supportqrcodelogin;
    }

    public void setSupportqrcodelogin(String supportqrcodelogin) {
        this.supportqrcodelogin = supportqrcodelogin;
    }

    public String getLocalizing() {
        return localizing;
    }

    public void setLocalizing(String localizing) {
        this.localizing = localizing;
    }

    public String getFlyeye() {
        return flyeye;
    }

    public void setFlyeye(String flyeye) {
        this.flyeye = flyeye;
    }

    public String getTenantcode() {
        return tenantcode;
    }

    public void setTenantcode(String tenantcode) {
        this.tenantcode = tenantcode;
    }

    public String getShowappsgroupname() {
        return showappsgroupname;
    }

    public void setShowappsgroupname(String showappsgroupname) {
        this.showappsgroupname = showappsgroupname;
    }

    public String getOnlineservice() {
        return onlineservice;
    }

    public void setOnlineservice(String onlineservice) {
        this.onlineservice = onlineservice;
    }

    public boolean getEnablepagecache() {
        return enablepagecache;
    }

    public void setEnablepagecache(boolean enablepagecache) {
        this.enablepagecache = enablepagecache;
    }

    public boolean getPagecachecustomizable() {
        return pagecachecustomizable;
    }

    public void setPagecachecustomizable(boolean pagecachecustomizable) {
        this.pagecachecustomizable = pagecachecustomizable;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getBgImageViewContentMode() {
        return bgImageViewContentMode;
    }

    public void setBgImageViewContentMode(String bgImageViewContentMode) {
        this.bgImageViewContentMode = bgImageViewContentMode;
    }

    /**
     * isForcecamera and getForcecamera further down return the same field, so either name gives
     * the same answer.
     */
    public boolean isForcecamera() {
        return forcecamera;
    }

    public void setForcecamera(boolean forcecamera) {
        this.forcecamera = forcecamera;
    }

    public boolean getForcecamera() {
        return forcecamera;
    }

    /**
     * startfalconservice has only the get-prefixed reader, placed after its setter, unlike
     * forcecamera just above.
     */
    public void setStartfalconservice(boolean startfalconservice) {
        this.startfalconservice = startfalconservice;
    }

    public boolean getStartfalconservice() {
        return startfalconservice;
    }

    public String getEntraw() {
        return entraw;
    }

    public void setEntraw(String entraw) {
        this.entraw = entraw;
    }

    public String getTenantraw() {
        return tenantraw;
    }

    public void setTenantraw(String tenantraw) {
        this.tenantraw = tenantraw;
    }

    public String getPositionauth() {
        return positionauth;
    }

    public void setPositionauth(String positionauth) {
        this.positionauth = positionauth;
    }

    public String getApplistauth() {
        return applistauth;
    }

    public void setApplistauth(String applistauth) {
        this.applistauth = applistauth;
    }

    /**
     * Returns the value stored by the constructor's last argument, by the setter below or by
     * direct assignment, or null if none of them was used.
     */
    public String getAndroidFontSizeStandardization() {
        return androidFontSizeStandardization;
    }

    public void setAndroidFontSizeStandardization(String androidFontSizeStandardization) {
        this.androidFontSizeStandardization = androidFontSizeStandardization;
    }
}
