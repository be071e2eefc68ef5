/*
 * Each time the event fires, starts meeting-link detection and opens HandleJoinMeetActivity with a
 * detected link's URI. A found meeting binder, a cancel or no link does nothing.
 */
package com.belrazo.mepwl.meet;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.util.MeetingLinkDetector;
import com.belrazo.sdk.common.EventListener;

public class JoinMeetEventListener implements EventListener<Context> {
    @Override
    public void onEvent(Context context) {
        MeetingLinkDetector.getInstance().detect(context, new MeetingLinkDetector.Listener() {

            @Override
            public void onMeetFound(Context context, String meetId, UserBinder userBinder) {
            }

            @Override
            public void onMeetingLink(Context context, Uri uri, String domain, String sessionCode) {
                // Only the URI is forwarded; domain and sessionCode are not passed on.
                HandleJoinMeetActivity.startWithUri(context, uri);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNoLink() {

            }
        });
    }
}
