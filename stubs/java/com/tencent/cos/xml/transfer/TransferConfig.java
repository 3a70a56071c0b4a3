// Stand-in for the Tencent Cloud COS Android SDK com.tencent.cos.xml.transfer.TransferConfig.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    final long divisionForUpload, sliceSizeForUpload;
    final boolean forceSimpleUpload;

    TransferConfig(long division, long slice, boolean simple) {
        divisionForUpload = division;
        sliceSizeForUpload = slice;
        forceSimpleUpload = simple;
    }

    public static class Builder {
        private long division = 2 * 1024 * 1024, slice = 1024 * 1024;
        private boolean simple;

        public Builder setDivisionForUpload(long v) { division = v; return this; }

        public Builder setSliceSizeForUpload(long v) { slice = v; return this; }

        public Builder setForceSimpleUpload(boolean v) { simple = v; return this; }

        public TransferConfig build() { return new TransferConfig(division, slice, simple); }
    }
}
