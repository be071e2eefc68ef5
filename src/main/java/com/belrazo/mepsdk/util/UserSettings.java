package com.belrazo.mepsdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's settings kept on the device: per binder (board), how its to-do list is sorted.
 */
public class UserSettings {
    private Map<String, BinderSettings> binders = new HashMap<>();

    /** The settings of one binder, or null when none were saved. */
    public BinderSettings getBinderSettings(String boardId) {
        return binders.get(boardId);
    }

    public void putBinderSettings(String boardId, BinderSettings settings) {
        binders.put(boardId, settings);
    }

    public static class BinderSettings {
        private SortSetting sortSetting;

        public SortSetting getSortSetting() {
            return sortSetting;
        }

        public void setSortSetting(SortSetting sortSetting) {
            this.sortSetting = sortSetting;
        }
    }

    /** How a list is sorted: "due_date", "alphabet", "importance", "assignee"; unset for the user's own order. */
    public static class SortSetting {
        private String sortKey;

        public String getSortKey() {
            return sortKey;
        }

        public void setSortKey(String sortKey) {
            this.sortKey = sortKey;
        }
    }
}
