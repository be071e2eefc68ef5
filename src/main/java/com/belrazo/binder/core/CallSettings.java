package com.belrazo.binder.core;

/**
 * The media settings of calls and meets on this device, which a meet may suspend and restore.
 */
public class CallSettings {
    private static final CallSettings INSTANCE = new CallSettings();

    /** Whether the proximity sensor turns the screen off, and whether video may run. */
    public static class Config {
        public boolean proximityEnabled = true;
        public boolean videoEnabled = true;
    }

    private final Config config = new Config();

    public static CallSettings getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }
}
