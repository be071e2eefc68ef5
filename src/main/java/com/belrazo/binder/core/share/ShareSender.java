/*
 * Collects a name and a URI string for each shared stream first. It then waits for a chat to be
 * chosen in the ShareChooser and uploads the lists into that chat's board, reporting the outcome
 * only to the log.
 */
package com.belrazo.binder.core.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ServiceRequestInteractor;
import com.belrazo.binder.ui.util.share.ShareChooser;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the files of a share (EXTRA_STREAM, one or several) into the chat chosen for it; a share
 * of text alone sends nothing here.
 */
public class ShareSender {

    public static void send(Activity activity, int requestCode, Intent share) {
        final List<String> names = new ArrayList<>();
        final List<String> paths = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(share.getAction())) {
            List<Parcelable> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable stream : streams) {
                    // The name is the URI's last path segment, and the path is the whole URI as
                    // text.
                    names.add(((Uri) stream).getLastPathSegment());
                    paths.add(stream.toString());
                }
            }
        } else if (share.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            names.add(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
            paths.add(share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        }
        // No stream means no listener is added, so choosing a chat later sends nothing.
        if (names.isEmpty()) {
            return;
        }
        ShareChooser.getInstance(activity).addListener(chat ->
                new ServiceRequestInteractor().uploadFiles(chat.getBoardId(), null, names, paths, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // The count logged is the number of names collected before the chat was
                        // chosen.
                        Log.d("ShareSender", "send: {} file(s) sent", names.size());
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // An error is logged with its code only; the user sees nothing from here.
                        Log.w("ShareSender", "send: failed, code={}", errorCode);
                    }
                }));
    }
}
