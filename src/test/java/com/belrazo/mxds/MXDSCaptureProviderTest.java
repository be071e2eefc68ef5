/*
 * A Robolectric test of MXDSCaptureProvider: it captures a TextView shown in an activity and
 * checks that a frame reaches the sink with width times height times four bytes. The sink writes
 * into a shared array and releases a latch. The test advances the main looper so the UI timer
 * runs, then waits on the latch for the capture thread.
 */
package com.belrazo.mxds;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MXDSCaptureProviderTest {
    @Test
    public void sharedViewFramesReachTheSinkWithFourBytesPerPixel() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        TextView view = new TextView(activity);
        view.setText("shared");
        activity.setContentView(view);
        CountDownLatch frame = new CountDownLatch(1);
        // The slots hold width, height and buffer capacity, in that order; the lambda can only
        // write to an effectively final array.
        int[] size = new int[3];
        MXDSCaptureProvider provider = new MXDSCaptureProvider(activity, (width, height, buffer) -> {
            size[0] = width;
            size[1] = height;
            size[2] = buffer.capacity();
            frame.countDown();
        });
        provider.startCaptureView(view);
        // The UI timer grabs a frame; the capture thread then sends it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Returning from await also makes the capture thread's writes to size visible to this
        // thread, so they are read only afterwards.
        assertTrue(frame.await(5, TimeUnit.SECONDS));
        provider.stopCapture();
        assertTrue(size[0] > 0 && size[1] > 0);
        // For example, a 100 by 20 frame needs 100 * 20 * 4 = 8000 bytes.
        assertTrue(size[2] == size[0] * size[1] * 4);
    }
}
