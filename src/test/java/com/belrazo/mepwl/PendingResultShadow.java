package com.belrazo.mepwl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity.createPendingResult gives null, where a device gives a pending result (a
 * share's pick is answered through one); this gives one that goes nowhere. Set for all tests in
 * robolectric.properties: set on one test class, activities of a sandbox shared with other classes
 * kept the plain ShadowActivity (a ClassCastException).
 */
@Implements(Activity.class)
public class PendingResultShadow extends ShadowActivity {
    @Implementation
    protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return PendingIntent.getBroadcast(AppLauncher.app(), requestCode, data, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
