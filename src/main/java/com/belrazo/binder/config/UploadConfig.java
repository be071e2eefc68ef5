package com.belrazo.binder.config;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.isdk.SdkClient;

/**
 * The signed-in user's org settings for adding files: whether uploads are allowed, and the size
 * limit of one file.
 */
public class UploadConfig {

    /** The size limit when the org sets none: 100 MB. */
    public static final long DEFAULT_MAX_FILE_SIZE = 100L * 1024 * 1024;

    public static class Limits {
        private final long maxFileSize;

        Limits(long maxFileSize) {
            this.maxFileSize = maxFileSize;
        }

        public long getMaxFileSize() {
            return maxFileSize;
        }
    }

    /** Uploads are on unless the org turns them off. */
    public static boolean isEnabled() {
        return !"false".equals(orgValue("upload_enabled"));
    }

    public static Limits getLimits() {
        String size = orgValue("max_file_size");
        return new Limits(size == null ? DEFAULT_MAX_FILE_SIZE : Long.parseLong(size));
    }

    private static String orgValue(String key) {
        SdkClient client = SdkFactory.getClient();
        String userId = client.getUserObjectId();
        String orgId = userId == null ? null : client.getValue(userId, null, "org_id");
        return orgId == null ? null : client.getConfig(orgId, null, key);
    }
}
