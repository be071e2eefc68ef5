package com.belrazo.binder.model.entity;

/**
 * A member of a binder: item mId of the binder object.
 */
public class Actor extends Member {
}
