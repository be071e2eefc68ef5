/*
 * Foreground service kept running during a meet. On creation it posts a SubscribeEvent and goes
 * foreground with a low-priority notification that opens the meet activity. On destruction it
 * posts a second SubscribeEvent. A start intent with the END_MEET action stops it, and removing
 * the app's task makes LiveMeetManager leave the meet.
 */
package com.belrazo.binder.ui.meet;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.core.base.MeetResources;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.common.CallManager;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

public class MeetService extends Service {
    private static final String TAG = MeetService.class.getSimpleName();

    private Resources resourcesOverride;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients cannot bind to this service.
        return null;
    }

    @Override
    public Resources getResources() {
        // Returns resourcesOverride when it is set; otherwise it wraps the base resources in a new
        // MeetResources on each call.
        return resourcesOverride != null ? resourcesOverride : new MeetResources(super.getResources());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");

        SubscribeEvent event = new SubscribeEvent(146);
        EventBus.getDefault().post(event);

        String channelId = AppContext.getNotificationChannelPrefix() + "$meet";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .setColor(getResources().getColor(R.color.mxNotificationColor))
                .setContentTitle(getString(R.string.mx_notification_title))
                .setContentText(getString(R.string.Meet_In_Progress));
        Intent notifyIntent = new Intent(this, ContainerIds.getActivityClass(ContainerIds.MEET));

        // With a current call, the notification intent carries call_type 0. Every tap intent also
        // carries meet_foreground_notification set to true.
        if (CallManager.getInstance().getCurrentCall() != null) {
            notifyIntent.putExtra("call_type", 0);
        }
        notifyIntent.putExtra("meet_foreground_notification", true);
        // With FLAG_UPDATE_CURRENT and request code 0, the extras of any existing pending intent
        // for the same activity intent are replaced, so the call_type extra reflects this
        // creation.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(notifyPendingIntent);
        super.startForeground(-1001, builder.build());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        SubscribeEvent event = new SubscribeEvent(147);
        EventBus.getDefault().post(event);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand(), intent={}", intent);
        if (intent != null) {
            if ("belrazo.intent.action.END_MEET".equals(intent.getAction())) {
                // Only the END_MEET action stops the service; other or null intents fall through
                // to the default return value.
                super.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved()");
        LiveMeetManager.getInstance().leaveMeet(null);
    }
}
