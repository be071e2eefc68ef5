package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.meet.mode.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;

/**
 * The meet's video window: the view that the engine renders into, moved between the screens that
 * show it (its owner view), with its thumbnail strip and layout mode.
 */
public class VideoWindow extends FrameLayout {
    private final MXVideoThumbsContainerView thumbsView;

    public VideoWindow(Context context) {
        super(context);
        thumbsView = new MXVideoThumbsContainerView(context);
        addView(thumbsView);
    }

    /**
     * Moves this window into owner, or takes it out of its current owner when owner is null.
     */
    public void setOwnerView(ViewGroup owner) {
        ViewParent parent = getParent();
        if (parent == owner) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (owner != null) {
            owner.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public MXVideoThumbsContainerView.ViewMode getViewMode() {
        return thumbsView.getViewMode();
    }

    public void setViewMode(MXVideoThumbsContainerView.ViewMode mode) {
        thumbsView.setViewMode(mode);
    }

    public void setVideoWindowMode(VideoWindowMode mode) {
        thumbsView.setVisibility(mode == VideoWindowMode.kAVVideoWindowModePresenting ? GONE : VISIBLE);
    }
}
