package com.belrazo.binder.model.entity;

/**
 * A client that the signed-in user serves (a relation of the user's): a user item of the signed-in
 * user's object.
 */
public class UserRelation extends Member {
}
