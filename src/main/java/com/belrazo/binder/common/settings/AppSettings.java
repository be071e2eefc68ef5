package com.belrazo.binder.common.settings;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepsdk.R;

/**
 * The app's branding colours: the brand colour (tab indicators, titles), the accent colour
 * (pickers) and the theme colour (highlighted rows). They are read from the app's resources once
 * and kept until {@link #clear()}, which a sign-out or an account switch calls.
 */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private Integer brandingColor;
    private Integer accentColor;
    private Integer themeColor;

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public int getBrandingColor() {
        if (brandingColor == null) {
            brandingColor = ContextCompat.getColor(AppContext.getContext(), R.color.mep_branding_color);
        }
        return brandingColor;
    }

    public int getAccentColor() {
        if (accentColor == null) {
            accentColor = ContextCompat.getColor(AppContext.getContext(), R.color.mep_accent_color);
        }
        return accentColor;
    }

    /** The theme colour: the brand colour, for action labels; a highlighted row fades it itself. */
    public int getThemeColor() {
        if (themeColor == null) {
            themeColor = getBrandingColor();
        }
        return themeColor;
    }

    /** Tints an enabled icon in the brand colour. */
    public ColorFilter getEnabledColorFilter() {
        return new PorterDuffColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_IN);
    }

    public void clear() {
        brandingColor = null;
        accentColor = null;
        themeColor = null;
    }

    /** The signed-in user's id; null when no one is signed in. */
    public String getUserId() {
        return SdkFactory.getClient().getUserObjectId();
    }

    /** Tints a highlight in the accent colour. */
    public ColorFilter getAccentColorFilter() {
        return new PorterDuffColorFilter(getAccentColor(), PorterDuff.Mode.SRC_IN);
    }
}
