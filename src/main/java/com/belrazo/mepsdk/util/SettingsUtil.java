package com.belrazo.mepsdk.util;

import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.google.gson.Gson;

/**
 * Reads and saves each user's {@link UserSettings} in the app's preferences, as JSON under a key
 * of the user's id.
 */
public class SettingsUtil {
    private static final String KEY_PREFIX = "user_settings_";

    /** The user's saved settings, or null when none were saved. */
    public static UserSettings getUserSettings(String userId) {
        String json = (String) PrefsUtils.get(AppContext.getAppContext(), KEY_PREFIX + userId, null);
        return json == null ? null : new Gson().fromJson(json, UserSettings.class);
    }

    /** Saves how the board's to-do list is sorted for the user, keeping the user's other settings. */
    public static void saveSortSetting(String userId, String boardId, UserSettings.SortSetting sortSetting) {
        UserSettings settings = getUserSettings(userId);
        if (settings == null) {
            settings = new UserSettings();
        }
        UserSettings.BinderSettings binderSettings = settings.getBinderSettings(boardId);
        if (binderSettings == null) {
            binderSettings = new UserSettings.BinderSettings();
            settings.putBinderSettings(boardId, binderSettings);
        }
        binderSettings.setSortSetting(sortSetting);
        PrefsUtils.put(AppContext.getAppContext(), KEY_PREFIX + userId, new Gson().toJson(settings));
    }
}
