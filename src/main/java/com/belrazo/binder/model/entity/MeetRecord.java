package com.belrazo.binder.model.entity;

/**
 * The recording of a meet: a resource of the meet's inner board.
 */
public class MeetRecord extends Entity {
}
