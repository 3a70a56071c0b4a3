/*
 * Holds one log record (commit time, level, machine info and detail text) and, in a nested bean,
 * device figures such as storage, memory and SDK version, all as strings. Accessor names differ
 * from field names: date maps to commitTime, level to logType and logInfo to logDetail.
 */
package com.ixrenix.enginesdk.model;

public class XWLogInfo {

    /**
     * Serializers that read fields by reflection would emit commitTime, logType and logDetail, not
     * the accessor names date, level and logInfo.
     */
    private String commitTime;
    private String logType;
    private String machineInfo;
    private String logDetail;

    /**
     * Returns commitTime exactly as stored; nothing parses or checks its format.
     */
    public String getDate() {
        return commitTime;
    }

    public void setDate(String date) {
        this.commitTime = date;
    }

    public String getLevel() {
        return logType;
    }

    public void setLevel(String level) {
        this.logType = level;
    }

    public String getMachineInfo() {
        return machineInfo;
    }

    public void setMachineInfo(String machineInfo) {
        this.machineInfo = machineInfo;
    }

    public String getLogInfo() {
        return logDetail;
    }

    public void setLogInfo(String logInfo) {
        this.logDetail = logInfo;
    }

    /**
     * Every figure is a string, so units and formats are whatever the caller supplies. Nothing
     * here checks that values are numeric or that available amounts stay within the totals.
     */
    public static class LogDeviceInfo {
        private String sysVersion;
        private String fingerprint;
        private String availStorage;
        private String totalStorage;
        /**
         * Kept beside totalMemory and availMemory, but this class never compares it with either.
         */
        private String memoryThreshold;
        private String totalMemory;
        private String availMemory;
        /**
         * Set independently of the other figures and never derived from them.
         */
        private String sdkVersion;

        public String getSdkVersion() {
            return sdkVersion;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public String getAvailMemory() {
            return availMemory;
        }

        public void setAvailMemory(String availMemory) {
            this.availMemory = availMemory;
        }

        public String getTotalMemory() {
            return totalMemory;
        }

        public void setTotalMemory(String totalMemory) {
            this.totalMemory = totalMemory;
        }

        public String getMemoryThreshold() {
            return memoryThreshold;
        }

        public void setMemoryThreshold(String memoryThreshold) {
            this.memoryThreshold = memoryThreshold;
        }

        public String getTotalStorage() {
            return totalStorage;
        }

        public void setTotalStorage(String totalStorage) {
            this.totalStorage = totalStorage;
        }

        public String getAvailStorage() {
            return availStorage;
        }

        public void setAvailStorage(String availStorage) {
            this.availStorage = availStorage;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        public void setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
        }

        public String getSysVersion() {
            return sysVersion;
        }

        public void setSysVersion(String sysVersion) {
            this.sysVersion = sysVersion;
        }
    }

}
