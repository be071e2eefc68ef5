package com.belrazo.binder.model.entity;

/**
 * A page of a file in a binder: item mId of the binder object.
 */
public class Page extends Entity {
}
