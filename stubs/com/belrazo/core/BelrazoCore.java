// Stand-in for the maker's core facade com.belrazo.core.BelrazoCore (not obtainable): the
// process-wide core and its user settings, read from the signed-in user's record in the backend.
package com.belrazo.core;

import com.belrazo.isdk.SdkClient;

public class BelrazoCore {
    private static final BelrazoCore INSTANCE = new BelrazoCore();

    /** The signed-in user's settings. */
    public static class Settings {
        /** Whether the user's meets are recorded from the start unless a meet says otherwise. */
        public boolean isAutoRecordingEnabled() {
            SdkClient client = SdkClient.getInstance();
            String userId = client.getUserObjectId();
            return userId != null && Boolean.parseBoolean(client.getValue(userId, null, "auto_recording"));
        }
    }

    public static BelrazoCore getInstance() {
        return INSTANCE;
    }

    public Settings getSettings() {
        return new Settings();
    }

    /** The signed-in user's environment. */
    public static class Environment {
        /** The subscription (billing) status of the signed-in user's org; 0 when no one is signed in. */
        public int getRegionCode() {
            SdkClient client = SdkClient.getInstance();
            String userId = client.getUserObjectId();
            String orgId = userId == null ? null : client.getValue(userId, null, "org_id");
            String status = orgId == null ? null : client.getValue(orgId, null, "subscription_status");
            return status == null ? 0 : Integer.parseInt(status);
        }
    }

    public static class Config {
        public Environment getEnvironment() {
            return new Environment();
        }
    }

    public Config getConfig() {
        return new Config();
    }
}
