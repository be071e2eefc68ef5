package com.belrazo.binder.model.entity;

/**
 * The single sign-on services of a portal: the one for normal users and the one for local
 * (client) users; a slot is null when the portal has none.
 */
public class SsoOption {
    private final String normalServiceName;
    private final String normalServiceId;
    private final String localServiceName;
    private final String localServiceId;

    public SsoOption() {
        this(null, null, null, null);
    }

    public SsoOption(String normalServiceName, String normalServiceId, String localServiceName, String localServiceId) {
        this.normalServiceName = normalServiceName;
        this.normalServiceId = normalServiceId;
        this.localServiceName = localServiceName;
        this.localServiceId = localServiceId;
    }

    public String getNormalServiceName() {
        return normalServiceName;
    }

    public String getNormalServiceId() {
        return normalServiceId;
    }

    public String getLocalServiceName() {
        return localServiceName;
    }

    public String getLocalServiceId() {
        return localServiceId;
    }
}
