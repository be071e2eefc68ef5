package com.belrazo.binder.model.entity;

/**
 * Someone asked to sign a signature file: item mId of the binder object.
 */
public class Signee extends Entity {
}
