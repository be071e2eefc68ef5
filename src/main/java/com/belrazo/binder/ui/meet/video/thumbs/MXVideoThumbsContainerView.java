/*
 * Lays out the thumbnail strip as a LinearLayout whose orientation follows its view mode:
 * horizontal when collapsed, vertical when expanded.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The strip of participants' video thumbnails, either collapsed to one row or expanded.
 */
public class MXVideoThumbsContainerView extends LinearLayout {

    public enum ViewMode {
        COLLAPSED_MODE,
        EXPANDED_MODE
    }

    /**
     * Starts collapsed, which matches the horizontal orientation set in the constructor.
     */
    private ViewMode viewMode = ViewMode.COLLAPSED_MODE;

    public MXVideoThumbsContainerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        // Setting the mode here is the only way to change it, which keeps the mode and the
        // orientation in step.
        setOrientation(viewMode == ViewMode.EXPANDED_MODE ? VERTICAL : HORIZONTAL);
    }
}
