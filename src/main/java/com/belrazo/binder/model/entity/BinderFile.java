package com.belrazo.binder.model.entity;

/**
 * A file of a binder as shared or copied between binders: item mId of the binder object.
 */
public class BinderFile extends File2 {
}
