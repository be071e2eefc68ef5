/*
 * Checks that ScreenShareService, started without a capture permission result, still goes to the
 * foreground with its sharing notice on the meet channel, asks to be restarted as sticky, and
 * holds no media projection.
 */
package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareServiceTest {
    @Test
    public void startKeepsTheServiceInTheForegroundWithTheSharingNotice() {
        ScreenShareService service = Robolectric.buildService(ScreenShareService.class, new Intent()).create().get();
        // Without a capture permission result there is no projection to keep.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        // Robolectric keeps the last notification passed to startForeground, which is read here
        // for its text and channel.
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals("Screen is sharing", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.belrazo.mepwl$meet", notification.getChannelId());
        assertNull(service.getMediaProjection());
    }
}
