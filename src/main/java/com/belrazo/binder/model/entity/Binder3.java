package com.belrazo.binder.model.entity;

/**
 * A signee of a signature file: item mId of the binder object.
 */
public class Binder3 extends Signee {
}
