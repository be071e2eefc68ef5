/*
 * Keeps whichever foreground or background callback came last in a flag for isForeground to read;
 * the flag is false until onBecameForeground is first called.
 */
package extras.sdk.state;

import com.belrazo.binder.ui.common.Foreground;

/**
 * Follows whether the app is in the foreground.
 */
public class AppStateListener implements Foreground.ForegroundCallback {
    private boolean foreground;

    @Override
    public void onBecameForeground() {
        foreground = true;
    }

    @Override
    public void onBecameBackground() {
        foreground = false;
    }

    public boolean isForeground() {
        return foreground;
    }
}
