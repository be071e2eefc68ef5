package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;

/**
 * What a guest (client) of an org may do, as the org's guest_role setting names it.
 */
public class GuestRole {
    private final List<String> permissions;
    private final boolean isDefault;

    private GuestRole(List<String> permissions, boolean isDefault) {
        this.permissions = permissions;
        this.isDefault = isDefault;
    }

    public static GuestRole fromData(JsonResponseData data, boolean isDefault) {
        return new GuestRole(data.getStringList("permissions"), isDefault);
    }
}
