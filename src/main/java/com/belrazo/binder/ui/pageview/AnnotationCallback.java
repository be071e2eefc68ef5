package com.belrazo.binder.ui.pageview;

/**
 * Told by PageDetailView when its annotation panels are hidden or shown again.
 */
public interface AnnotationCallback {
    void onPanelsHidden(boolean hidden);
}
