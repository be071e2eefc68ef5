package com.belrazo.mepsdk.dashboard;

/**
 * A quick link of the org: a named web link with an icon.
 */
public class QuickLinkData {
    private final String name;
    private final String iconUrl;
    private final String url;

    public QuickLinkData(String name, String iconUrl, String url) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }
}
