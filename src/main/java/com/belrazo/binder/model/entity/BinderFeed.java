package com.belrazo.binder.model.entity;

/**
 * The message of a binder feed (a comment or a reply), as the chat rows and the reply bar keep it.
 */
public class BinderFeed extends Message2 {
}
