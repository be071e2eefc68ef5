package com.belrazo.binder.model.entity;

/**
 * The category (folder in the user's list) that a binder is filed under.
 */
public class Category extends Entity {
}
