package com.belrazo.binder.framework.config;

import com.belrazo.mepsdk.R;
import android.util.SparseBooleanArray;

import com.belrazo.binder.ui.app.AppContext;

/**
 * The app's on/off settings (bool resources, enable_*), each of which the app may turn off while
 * it runs, such as the native PDF viewer when its engine is not licensed.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private final SparseBooleanArray disabled = new SparseBooleanArray();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(int resId) {
        return !disabled.get(resId) && AppContext.getContext().getResources().getBoolean(resId);
    }

    public void disable(int resId) {
        disabled.put(resId, true);
    }

    /** Whether the platform's "powered by" logo is left off the app's pages. */
    public boolean isWatermarkHidden() {
        return getBoolean(R.bool.hide_belrazo_logo);
    }
}
