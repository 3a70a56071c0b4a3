// Stand-in for China Telecom one-click login cn.com.chinatelecom.account.api.CtSetting (timeouts).
package cn.com.chinatelecom.account.api;

public class CtSetting {
    public final int connTimeout, readTimeout, totalTimeout;

    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }
}
