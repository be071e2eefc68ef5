package com.belrazo.binder.ui.meet.mode;

/**
 * How the meet's video window is laid out: the normal meet layout, or a small strip beside a
 * presented page.
 */
public enum VideoWindowMode {
    kAVVideoWindowModeNormal,
    kAVVideoWindowModePresenting
}
