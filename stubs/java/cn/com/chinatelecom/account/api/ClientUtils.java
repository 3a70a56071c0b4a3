// Stand-in for China Telecom one-click login cn.com.chinatelecom.account.api.ClientUtils.
package cn.com.chinatelecom.account.api;

public class ClientUtils {
    public static String getSdkVersion() { return "stand-in"; }
}
