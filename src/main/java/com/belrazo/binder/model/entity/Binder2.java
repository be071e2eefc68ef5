package com.belrazo.binder.model.entity;

/**
 * A flow (a workflow of steps) that a feed entry refers to: item mId of the binder object.
 */
public class Binder2 extends Entity {
}
