package com.belrazo.binder.base.sync;

/**
 * Whether the signed-in user's data is being kept in sync; started when the session comes online
 * and stopped on logout.
 */
public class DataSyncManager {
    private static final DataSyncManager INSTANCE = new DataSyncManager();
    private boolean running;

    public static DataSyncManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
