/*
 * A service that can be both started and bound, holding a MediaProjection for screen sharing while
 * it shows a foreground notification. On Lollipop and later, each start command posts the
 * notification and, when an intent is given, builds the projection from its result_code and data
 * extras. Bound clients reach the service through LocalBinder and read the projection with
 * getMediaProjection. Destruction removes the notification.
 */
package com.belrazo.binder.ui.meet;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * This service can be used to keep the application in foreground while screen is sharing.
 */
public class ScreenShareService extends Service {
    /**
     * Null until a start command with an intent runs on Lollipop or later; each such command
     * replaces it.
     */
    private MediaProjection mediaProjection;


    public class LocalBinder extends Binder {
        public ScreenShareService getService() {
            return ScreenShareService.this;
        }
    }

    private void showForegroundNotification() {
        String channelId = AppContext.getNotificationChannelPrefix() + "$meet";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        Intent intent = new Intent();
        // The content intent wraps an empty Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .setColor(ContextCompat.getColor(this, R.color.mxNotificationColor))
                .setContentText(getString(R.string.screen_is_sharing))
                .setWhen(System.currentTimeMillis());

        // The notification id is the current time truncated to int, so each call to
        // showForegroundNotification uses a new id.
        int notifyID = (int) System.currentTimeMillis();
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        super.startForeground(notifyID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() intent={}", intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showForegroundNotification();
            if (intent != null) {
                // result_code defaults to -1 when the extra is absent.
                int resultCode = intent.getIntExtra("result_code", -1);
                Intent data = intent.getParcelableExtra("data");
                MediaProjectionManager projectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The system may
        // then call onStartCommand with a null intent, which skips the projection step.
        return START_STICKY;
    }

    public MediaProjection getMediaProjection(){
        return mediaProjection;
    }

    private static final String TAG = "ScreenShareService";
}
