package com.belrazo.binder.hooks;

/**
 * Hooks the embedding app may set: its own location picker, and a listener of the binder
 * screen's content moving.
 */
public class Hooks {

    public interface LocationHook {
        void openLocation(String binderId, String folderId);
    }

    public interface LayoutHook {
        void onLayoutChanged(int top, int screenY);
    }

    private static LocationHook locationHook;
    private static LayoutHook layoutHook;

    public static LocationHook getLocationHook() {
        return locationHook;
    }

    public static void setLocationHook(LocationHook hook) {
        locationHook = hook;
    }

    public static LayoutHook getLayoutHook() {
        return layoutHook;
    }

    public static void setLayoutHook(LayoutHook hook) {
        layoutHook = hook;
    }
}
