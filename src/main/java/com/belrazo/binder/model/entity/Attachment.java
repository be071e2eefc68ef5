package com.belrazo.binder.model.entity;

/**
 * A comment placed at a position on a page: item mId of the binder object.
 */
public class Attachment extends Entity {
}
