package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.belrazo.binder.core.media.MediaResult;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the results of the camera (3 photo, 6 video), the pickers (12 photos, 5 videos) and the
 * location screen (10) into a media message (what 1012) for the screen: arg1 is the action (1 a
 * taken photo, 5 a taken video, 2 picked photos, 4 a picked video, 8 a location) and obj what came
 * back. A cancelled capture still reaches the screen, with no item, so it can reset its state.
 */
public class ActivityResultHandler {

    public interface Listener {
        void onMediaMessage(Message msg);
    }

    public static void handle(Context context, Listener listener, int requestCode, int resultCode, Intent data,
                              boolean inChat, UserBinder binder, Folder folder) {
        boolean ok = resultCode == Activity.RESULT_OK;
        Message msg = Message.obtain();
        msg.what = 1012;
        switch (requestCode) {
            case 3:
                msg.arg1 = 1;
                msg.obj = ok ? new MediaResult.Item(CameraCapture.getOutputPath(), "image/jpeg") : null;
                break;
            case 6:
                msg.arg1 = 5;
                msg.obj = ok ? new MediaResult.VideoItem(CameraCapture.getOutputPath(), "video/mp4") : null;
                break;
            case 12: {
                if (!ok) return;
                List<MediaResult.Item> items = new ArrayList<>();
                for (Uri uri : PickResultUtil.getPickedFiles(data)) {
                    items.add(new MediaResult.Item(uri.toString(), "image/*"));
                }
                msg.arg1 = 2;
                msg.obj = items;
                break;
            }
            case 5: {
                List<Uri> uris = PickResultUtil.getPickedFiles(data);
                if (!ok || uris.isEmpty()) return;
                msg.arg1 = 4;
                msg.obj = new MediaResult.VideoItem(uris.get(0).toString(), "video/*");
                break;
            }
            case 10: {
                if (!ok || data == null) return;
                MediaResult.Item location = new MediaResult.Item();
                location.latitude = data.getDoubleExtra("latitude", 0);
                location.longitude = data.getDoubleExtra("longitude", 0);
                msg.arg1 = 8;
                msg.obj = location;
                break;
            }
            default:
                return;
        }
        listener.onMediaMessage(msg);
    }
}
