package com.belrazo.binder.ui.common;

/**
 * Sizes of the page thumbnails.
 */
public class ThumbnailConfig {
    /** The largest thumbnail, width then height, in pixels. */
    public static final int[] MAX_SIZE = {360, 480};
}
