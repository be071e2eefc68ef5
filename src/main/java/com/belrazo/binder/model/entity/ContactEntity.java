/*
 * Contact record whose display name is read from its "name" field.
 */
package com.belrazo.binder.model.entity;

public class ContactEntity extends Entity {

    public String getName() {
        return super.getString("name");
    }
}
