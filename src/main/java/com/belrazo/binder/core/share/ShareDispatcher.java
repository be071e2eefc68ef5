/*
 * Waits for a chat to be chosen in the ShareChooser, then delivers the chosen chat and the share's
 * text to the activity as if a started activity had returned them.
 */
package com.belrazo.binder.core.share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.belrazo.binder.ui.util.share.ShareChooser;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Answers the activity's request with the chat chosen for a share and the shared text, as its
 * onActivityResult reads them ("extra_open_in_binder", "extra_open_in_share_text").
 */
public class ShareDispatcher {

    public static void dispatch(final Activity activity, final int requestCode, final Intent share) {
        ShareChooser.getInstance(activity).addListener(chat -> {
            Intent data = new Intent()
                    .putExtra("extra_open_in_binder", Parcels.wrap(UserBinderVO.fromUserBinder(chat)))
                    .putExtra("extra_open_in_share_text", share.getStringExtra(Intent.EXTRA_TEXT));
            try {
                // createPendingResult targets this activity's onActivityResult with requestCode; a
                // cancelled one throws, and the result is then only logged and dropped.
                activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT).send(Activity.RESULT_OK);
            } catch (PendingIntent.CanceledException e) {
                Log.w("ShareDispatcher", "dispatch: the activity is gone");
            }
        });
    }
}
