package com.belrazo.binder.model.entity;

/**
 * A file or folder that an agent shares: item mId of the user object.
 */
public class Entry extends Entity {
}
