package com.belrazo.binder.ui.util;

/** Screens that a presenter drives through a view. */
public final class ViewHelper {
    private ViewHelper() {
    }

    /** A screen that is told when it is to go away. */
    public interface Listener {
        void dismiss();
    }
}
