package com.belrazo.binder.model.entity;

/**
 * A desktop agent of the user, which shares folders of its computer: item mId of the user object.
 */
public class Agent extends Entity {
}
