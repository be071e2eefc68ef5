/*
 * Opens a tapped quick link's URL with an ACTION_VIEW intent and does nothing when there is no URL
 * or no app to handle it.
 */
package com.belrazo.mepsdk.quicklink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Folder;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.dashboard.QuickLinkData;

/**
 * Opens a tapped quick link's web address in the browser.
 */
public class QuickLinkHandler implements MepClientHelper.QuickLinkListener {
    private final Context context;

    public QuickLinkHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onQuickLinkClicked(String binderId, Folder binderFolder, QuickLinkData data, Fragment fragment) {
        // A null QuickLinkData, or one with a null or empty URL, is ignored.
        if (data == null || TextUtils.isEmpty(data.getUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl()));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can open this link.
        }
    }
}
