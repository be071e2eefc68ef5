package com.belrazo.binder.model.entity;

/**
 * A contact of the signed-in user: the user object mObjectId.
 */
public class ContactInfo extends Assignee {
}
