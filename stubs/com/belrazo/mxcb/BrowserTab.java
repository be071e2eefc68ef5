// Stand-in for the co-browse engine (com.belrazo.mxcb, not obtainable): one page open in a
// co-browse, as the tab grid shows it.
package com.belrazo.mxcb;

import android.net.Uri;

public class BrowserTab {
    private final String url;
    private final boolean active;

    public BrowserTab(String url, boolean active) {
        this.url = url;
        this.active = active;
    }

    public String getUrl() {
        return url;
    }

    /** The page's site. */
    public String getTitle() {
        String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }

    public String getSubtitle() {
        return url;
    }

    /** The site's icon; null when the address names no site. */
    public String getIconUrl() {
        Uri uri = Uri.parse(url);
        return uri.getHost() == null ? null : uri.getScheme() + "://" + uri.getHost() + "/favicon.ico";
    }

    /** Whether this is the page shown now. */
    public boolean isActive() {
        return active;
    }

    /** Whether the engine keeps the tab to itself; the pages that users open never are. */
    public boolean isHidden() {
        return false;
    }
}
