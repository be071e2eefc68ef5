package com.belrazo.binder.model.entity;

/**
 * A group (sub-org) inside an org: item mId of the org object.
 */
public class Group2 extends Entity {
}
