package com.belrazo.binder.core.base;

import android.content.res.Resources;

/**
 * The resources that the meet's service and screens read: the app's own, over the same assets,
 * metrics and configuration.
 */
public class MeetResources extends Resources {
    public MeetResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }
}
