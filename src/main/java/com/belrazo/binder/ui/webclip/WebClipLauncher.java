/*
 * Builds WebClipFragment's arguments and starts it in a stack activity from the application; the
 * folder id goes in only when a folder is given, so otherwise the fragment uploads with a null
 * folder id.
 */
package com.belrazo.binder.ui.webclip;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.FragmentLauncher;

/**
 * Opens the web clip screen for a binder (or one of its folders).
 */
public class WebClipLauncher {

    public static void open(UserBinder binder, Folder folder) {
        Bundle args = new Bundle();
        args.putString(WebClipFragment.ARG_BINDER_ID, binder.getBoardId());
        if (folder != null) args.putString(WebClipFragment.ARG_FOLDER_ID, folder.getId());
        FragmentLauncher.launch(AppContext.getApplication(), MXStackActivity.class, WebClipFragment.class.getName(), args, null);
    }
}
