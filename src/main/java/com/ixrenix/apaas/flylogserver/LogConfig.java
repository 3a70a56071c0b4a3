/*
 * Settings read by FlyLogServer.init; logDir must be non-null there.
 */
package com.ixrenix.apaas.flylogserver;

public class LogConfig {
    public String endpoint = null;
    public String logDir = null;
    public boolean printInnerLog = false;
}
