package com.belrazo.binder.model.entity;

/**
 * A person as the pickers show one: an org member, binder member or contact.
 */
public interface UserEntity {
    String getName();

    boolean isExternalUser();

    /** Whether the user shares an online status with others. */
    boolean hasOnlineStatus();
}
