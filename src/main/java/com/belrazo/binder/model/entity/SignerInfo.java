package com.belrazo.binder.model.entity;

/**
 * A binder member as offered for mentions, assignment or signing: member item mId of the binder.
 */
public class SignerInfo extends Actor {
}
