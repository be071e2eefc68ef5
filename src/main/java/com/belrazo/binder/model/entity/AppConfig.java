/*
 * Holds four values that are fixed once the constructor sets them. Only the universal flag has a
 * getter, so the client id, app id and app name reach callers only through the toString text.
 */
package com.belrazo.binder.model.entity;

/**
 * The configuration of a web app, as READ_APP_CONFIG answers it.
 */
public class AppConfig {
    private final String clientId;
    private final String appId;
    private final String appName;
    private final boolean universal;

    public AppConfig(String clientId, String appId, String appName, boolean universal) {
        this.clientId = clientId;
        this.appId = appId;
        this.appName = appName;
        this.universal = universal;
    }

    public boolean isUniversal() {
        return universal;
    }

    @Override
    public String toString() {
        // Each field is joined in as it stands, so a null id or name appears as null inside its
        // quotes, for example appId='null'.
        return "AppConfig{clientId='" + clientId + "', appId='" + appId + "', appName='" + appName
                + "', universal=" + universal + '}';
    }
}
