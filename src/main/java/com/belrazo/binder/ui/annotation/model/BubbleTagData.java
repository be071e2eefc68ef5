package com.belrazo.binder.ui.annotation.model;

/**
 * A bubble tag placed on a page: its text and where it points (page coordinates).
 */
public class BubbleTagData {
    public String text;
    public float x;
    public float y;
}
