// Stand-in for the AWS SDK for Android com.amazonaws.services.s3.S3ClientOptions.
package com.amazonaws.services.s3;

public class S3ClientOptions {
    final boolean pathStyleAccess;

    S3ClientOptions(boolean pathStyleAccess) { this.pathStyleAccess = pathStyleAccess; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private boolean pathStyle;

        public Builder setPathStyleAccess(boolean pathStyle) { this.pathStyle = pathStyle; return this; }

        public S3ClientOptions build() { return new S3ClientOptions(pathStyle); }
    }
}
