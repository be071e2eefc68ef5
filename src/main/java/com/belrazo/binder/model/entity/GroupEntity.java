package com.belrazo.binder.model.entity;

/**
 * A group of people picked as a whole, such as a team.
 */
public interface GroupEntity {
    String getName();
}
