package com.belrazo.binder.model.entity;

/**
 * An element (annotation, signature field) placed on a page: item mId of the binder object.
 */
public class PageElement extends Entity {
}
