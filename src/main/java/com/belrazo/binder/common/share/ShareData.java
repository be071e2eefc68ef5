package com.belrazo.binder.common.share;

import java.util.Map;

/** What a meet presents besides files. */
public final class ShareData {
    private ShareData() {
    }

    /** A place to present: its title, coordinates, id and extra details. */
    public static class WebNote {
        public String title;
        public long width;
        public long height;
        public String id;
        public Map<String, String> thumbPath;
    }
}
