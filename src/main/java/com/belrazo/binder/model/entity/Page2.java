package com.belrazo.binder.model.entity;

/**
 * A page of a binder as the content listings report it: item mId of the binder object.
 */
public class Page2 extends Entity {
}
