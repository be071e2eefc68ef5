package com.belrazo.binder.model.entity;

/**
 * An entry of a binder's to-do list: item mId of the binder object.
 */
public class Todo extends Entity {
}
