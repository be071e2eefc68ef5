package com.belrazo.binder.ui.pageview.annotation.tools;

/**
 * One annotation tool of the toolbar: its type (0 pen, 1 text, 2 rectangle, 3 arrow, 4 eraser,
 * 5 highlight, 6 bubble, 7 picture, 8 oval, 9 line, 10 select, 11 indicator), whether it is on,
 * and the id of the button that stands for it.
 */
public class AnnotationToolItem {
    private final int type;
    private final boolean enabled;
    private int viewId = -1;

    public AnnotationToolItem(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
