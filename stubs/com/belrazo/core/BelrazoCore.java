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
}
