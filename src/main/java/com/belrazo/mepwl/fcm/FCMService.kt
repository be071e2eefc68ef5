/*
 * Turns incoming Firebase data messages into Android notifications and keeps them in step with the
 * app's call and meeting state. onMessageReceived copies the message data into an Intent's extras
 * and drops non-MEP and badge messages. It then sends "MIA" messages to a full-screen heads-up
 * call alert and everything else to an ordinary notification. The call alert and its later normal
 * replacement share one identity: the session key is the tag and parseNotificationId of it is the
 * numeric id, so cancelNotification can find and clear either one. HeadsUpBroadcastReceiver calls
 * the companion's static methods when the user accepts, dismisses or swipes away the alert.
 */
package com.belrazo.mepwl.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.belrazo.binder.ui.app.AppContext
import com.belrazo.binder.ui.meet.LiveMeetManager
import com.belrazo.binder.ui.notification.NotificationCenter
import com.belrazo.mepsdk.MepClientHelper
import com.belrazo.mepsdk.SdkSession
import com.belrazo.mepwl.R
import com.belrazo.mepwl.notification.MEPNotificationActivity
import com.belrazo.sdk.notification.NotificationHelper
import com.belrazo.util.Log

class FCMService : FirebaseMessagingService() {

    companion object Companion {
        private val TAG = FCMService::class.java.simpleName

        // Prefix used to derive distinct request codes for the notification actions
        private const val BUTTON_SEPARATOR = " "

        /**
         * Returns the key unchanged, so every call notification's tag is exactly its session key.
         */
        private fun normalizeSessionKey(sessionKey: String): String {
            return sessionKey
        }

        /**
         * A numeric key maps to its own value, e.g. "12345" gives 12345. Anything parseInt
         * rejects, including digits beyond Int range such as "99999999999", falls back to the
         * string hash, e.g. "abc" gives 96354. The same key always yields the same id, which lets
         * the posting and cancelling paths agree.
         */
        @JvmStatic
        fun parseNotificationId(sessionKey: String): Int {
            // Retrieve a unique notification id
            var id: Int
            try {
                id = Integer.parseInt(sessionKey)
            } catch (e: Exception) {
                id = sessionKey.hashCode()
            }

            return id
        }

        @JvmStatic
        fun cancelNotification(ctx: Context, sessionKey: String) {
            // An empty key cannot match a posted call notification, so nothing is cancelled.
            if (TextUtils.isEmpty(sessionKey)) {
                return
            }
            val notificationManager =
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Retrieve a unique notification id
            val tag = normalizeSessionKey(sessionKey)
            val id: Int = parseNotificationId(sessionKey)

            Log.d(TAG, "remove MIA [{}]", tag)

            // Cancelling needs both tag and id to match those passed to notify; they are derived
            // here exactly as in showHeadsUpNotification and showNormalMia.
            notificationManager.cancel(tag, id)
        }

        /**
         * Reposts an incoming-call alert as an ordinary notification. HeadsUpBroadcastReceiver
         * calls it when the heads-up alert is swiped away, passing the close intent that carries
         * the original push extras. It skips the repost when the session key is missing or the
         * call is already ringing or joined.
         */
        @JvmStatic
        fun showNormalMia(ctx: Context, intent: Intent) {
            var title = intent.getStringExtra("title")
            val body = SdkSession.getNotificationText(ctx, intent)
            // Avoid the null "title" value for the notification, so it can be shown in the Android notification manager
            if (TextUtils.isEmpty(title)) {
                title = ctx.resources.getString(R.string.app_name)
            }

            // Retrieve session Key
            val sessionKey = intent.getStringExtra("session_key")
            if (TextUtils.isEmpty(sessionKey)) {
                return
            }

            // RingActivity is already started
            if (sessionKey == NotificationCenter.getInstance().getActiveRingSessionKey()) {
                Log.d(TAG, "sendMIANotification canceled, RingActivity is already started!")
                return
            }

            // Meeting is already in progress
            if (sessionKey == LiveMeetManager.getInstance().getMeetId()) {
                Log.d(TAG, "sendMIANotification canceled, meet is already in progress!")
                return
            }

            // Retrieve a unique notification id
            val tag = normalizeSessionKey(sessionKey!!)
            val id: Int = parseNotificationId(sessionKey)

            // Remove the pending push
            val fcmProvider = MepClientHelper.getAccountListener() as FcmPushProvider
            fcmProvider.clearPendingPush(id)

            // Create the MIA notification which is presented in the notification center
            val channelId = AppContext.getInstance().getNotificationChannelID()
            val builder = createNotificationBuilder(ctx, channelId, title, body)
            // The request code is the notification id, so each session gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes its extras if one already exists for that session.
            val contentIntent = PendingIntent.getActivity(
                    ctx,
                    id,
                    createLaunchIntent(ctx, intent),
                    PendingIntent.FLAG_UPDATE_CURRENT
            )

            builder.setContentIntent(contentIntent)
            builder.priority = NotificationCompat.PRIORITY_DEFAULT
            val mNotification = builder.build()

            val notificationManager =
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Replace the process notification which has the same tag
            notificationManager.cancel(tag, id)
            // Send the new MIA notification
            notificationManager.notify(tag, id, mNotification)

            Log.d(TAG, "sendMIANormalNotification, show normal MIA [{}]", tag)
        }

        /**
         * Holds the settings shared by every notification here. The title is set only when
         * non-empty, the body doubles as ticker and expanded big text, and auto-cancel removes the
         * notification once it is tapped.
         */
        private fun createNotificationBuilder(
                context: Context,
                channel: String,
                title: String?,
                body: String?
        ): NotificationCompat.Builder {
            val builder = NotificationCompat.Builder(context, channel)
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title)
            }

            builder.setSmallIcon(R.drawable.ic_notification)
                    .setColor(ContextCompat.getColor(context, R.color.mxNotificationColor))
                    .setContentText(body)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(body)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            builder.setAutoCancel(true)
            return builder
        }

        /**
         * Targets MEPNotificationActivity in a new task, which starting an activity from a
         * non-activity context requires. The push extras are added after auto_launch, so an
         * auto_launch key in the push data would replace the false set here.
         */
        private fun createLaunchIntent(context: Context, msg: Intent): Intent {
            val launchIntent = Intent(context, MEPNotificationActivity::class.java)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launchIntent.putExtra("auto_launch", false)
            launchIntent.putExtras(msg)
            return launchIntent
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Create a new Intent with received FCM message
        val intent = Intent()
        // Only data-map entries become extras; the separate notification payload is read later
        // through remoteMessage.notification.
        for (key in remoteMessage.data.keys) {
            intent.putExtra(key, remoteMessage.data[key])
        }
        Log.d(TAG, "onMessageReceived: intent={}", intent.extras)

        // Honor the notification to the MEP server only
        if (!SdkSession.isMepNotification(intent)) {
            Log.d(TAG, "it is not a MEP notification, ignore")
            return
        }

        // Ignore badge notifications
        if (SdkSession.isBadgeNotification(intent)) {
            Log.d(TAG, "it is a badge notification, ignore")
            return
        }

        // MIA marks an incoming-call push. An empty title falls back to the app name, while a
        // non-empty one is swapped for a generic calling text when the push is flagged as a
        // privacy message.
        if ("MIA" == intent.getStringExtra("action_loc_key")) {
            var title = intent.getStringExtra("title")
            val body = SdkSession.getNotificationText(this, intent)
            // Avoid the null "title" value for the notification, so it can be shown in the Android notification manager
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name)
            } else if (NotificationHelper.isPrivacyMessage(intent)) {
                title = getString(R.string.Someone_is_calling_you)
            }
            showHeadsUpNotification(intent, title, body)

        } else {
            val data = remoteMessage.notification
            var tag: String? = null
            var title: String?
            var message: String?
            if (data != null) {
                tag = data.tag
                // A tag that contains the id of the opened binder, or of the live meet's session,
                // drops the notification. The check is a substring match, so any tag merely
                // containing the id counts.
                if (!TextUtils.isEmpty(tag)) {
                    val binderId = NotificationCenter.getInstance().getOpenedBinderId()
                    val meetBinderId = LiveMeetManager.getInstance().getSessionId()

                    if (binderId != null) {
                        if (tag?.contains(binderId) == true) {
                            Log.d(TAG, "binder opened, ignore")
                            return
                        }
                    }

                    if (!TextUtils.isEmpty(meetBinderId)) {
                        if (tag?.contains(meetBinderId!!) == true) {
                            Log.d(TAG, "binder opened, ignore")
                            return
                        }
                    }
                }
                title = data.title
                message = data.body
            } else {
                // Without a notification payload the title comes from the arg1 extra and the text
                // from SdkSession. Tag stays null, so the notification is posted without a tag.
                title = intent.getStringExtra("arg1")
                message = SdkSession.getNotificationText(this, intent)
            }

            // Avoid the null "title" value for the notification, so it can be shown in the Android notification manager
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name)
            }

            showNormalNotification(intent, title, message, tag)
        }
    }

    /**
     * Show a heads-up notification for an incoming meet
     *
     */
    private fun showHeadsUpNotification(intent: Intent, title: String?, message: String) {
        // Posts a full-screen call alert with Accept and Dismiss actions and a delete intent, all
        // handled by HeadsUpBroadcastReceiver. It returns early under the same conditions as
        // showNormalMia, so a session key already ringing or joined raises no second alert.
        val sessionKey = intent.getStringExtra("session_key")
        if (TextUtils.isEmpty(sessionKey)) {
            return
        }

        // RingActivity is already started
        if (sessionKey == NotificationCenter.getInstance().getActiveRingSessionKey()) {
            Log.d(TAG, "sendMIANotification canceled, RingActivity is already started!")
            return
        }

        // Meeting is already in progress
        if (sessionKey == LiveMeetManager.getInstance().getMeetId()) {
            Log.d(TAG, "sendMIANotification canceled, meet is already in progress!")
            return
        }

        // Retrieve session info
        val userId = intent.getStringExtra("user_id")

        // Retrieve a unique notification id
        val tag = normalizeSessionKey(sessionKey!!)
        val id: Int = parseNotificationId(sessionKey)

        val channelId = AppContext.getInstance().getHighPriorityNotificationChannelID()
        val builder = createNotificationBuilder(this, channelId, title, message)

        // Add full screen intent
        val contentIntent = PendingIntent.getActivity(
                this,
                id,
                createLaunchIntent(this, intent),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The activity intent is set as the full-screen intent rather than a content intent,
        // letting the system launch it directly for an urgent call.
        builder.setFullScreenIntent(contentIntent, true)

        builder.priority = NotificationCompat.PRIORITY_MAX
        builder.setLights(Color.GREEN, 1000, 1000)
        builder.setCategory(NotificationCompat.CATEGORY_CALL)
        // Android vibration patterns alternate off and on durations, starting with a delay. So 16
        // pairs of 1000 ms give 32 entries: a 1 s pause and a 1 s buzz, repeated 16 times for
        // about 32 s.
        val times = 16
        val vibrate = LongArray(times * 2)
        for (i in 0 until times) {
            vibrate[2 * i] = 1000L
            vibrate[2 * i + 1] = 1000L
        }
        builder.setVibrate(vibrate)
        // The sound is addressed as a raw resource of this package by its resource id.
        builder.setSound(Uri.parse("android.resource://$packageName/" + R.raw.call))

        // Add dismiss icon
        val dismissIntent = Intent(this, HeadsUpBroadcastReceiver::class.java)
        dismissIntent.putExtra("meetId", tag)
        dismissIntent.putExtra("userId", userId)
        dismissIntent.putExtra("notificationId", id)
        dismissIntent.putExtra("notificationTag", tag)
        dismissIntent.putExtra(
                "actionType",
                HeadsUpBroadcastReceiver.ACTION_DISMISS
        )
        // Accept and Dismiss target the same receiver class with no action, so Android treats them
        // as one PendingIntent if their request codes match, and FLAG_UPDATE_CURRENT would
        // overwrite one's actionType with the other's. Dismiss uses id, Accept the hash of one
        // separator plus the tag, and the delete intent two separators plus the tag.
        val dismiss = PendingIntent.getBroadcast(
                this,
                id,
                dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Add accept icon
        val acceptIntent = Intent(this, HeadsUpBroadcastReceiver::class.java)
        acceptIntent.putExtra("meetId", tag)
        acceptIntent.putExtra("userId", userId)
        acceptIntent.putExtra("notificationId", id)
        acceptIntent.putExtra("notificationTag", tag)
        acceptIntent.putExtra(
                "actionType",
                HeadsUpBroadcastReceiver.ACTION_ACCEPT
        )
        val accept = PendingIntent.getBroadcast(
                this,
                (BUTTON_SEPARATOR + tag).hashCode(),
                acceptIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        builder.addAction(
                R.drawable.ic_checkmark,
                getString(R.string.Accept),
                accept
        )
        builder.addAction(R.drawable.ic_close, getString(R.string.Dismiss), dismiss)

        // Close heads-up notification upon ignoring
        val closeIntent = Intent(this, HeadsUpBroadcastReceiver::class.java)
        // The close intent carries the full push extras because the receiver hands it to
        // showNormalMia, which reads title and session_key from it. That method also derives its
        // own tag and id from session_key.
        closeIntent.putExtras(intent.extras!!)
        closeIntent.putExtra("meetId", tag)
        closeIntent.putExtra("userId", userId)
        closeIntent.putExtra(
                "actionType",
                HeadsUpBroadcastReceiver.ACTION_DELETED
        )
        val delete = PendingIntent.getBroadcast(
                this,
                (BUTTON_SEPARATOR + BUTTON_SEPARATOR + tag).hashCode(),
                closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setDeleteIntent(delete)

        val notification = builder.build()
        // FLAG_INSISTENT repeats the sound and vibration until the notification is cancelled or
        // acted on.
        notification.flags = notification.flags or Notification.FLAG_INSISTENT

        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(tag, id, notification)

        Log.d(TAG, "sendMIANotification, show heads-up MIA [{}]", tag)
        (MepClientHelper.getAccountListener() as FcmPushProvider)
        .notifyHeadsUp(id, intent)
    }

    private fun showNormalNotification(msg: Intent, title: String?, message: String?, tag: String?) {
        // Converting the millisecond clock to Int keeps its low 32 bits, which may give a negative
        // id. Each normal notification gets a fresh id, so successive posts with the same tag show
        // separately instead of replacing each other.
        val id = System.currentTimeMillis().toInt()
        val channel = AppContext.getInstance().getNotificationChannelID()
        val builder = createNotificationBuilder(this, channel, title, message)
        val contentIntent = PendingIntent.getActivity(
                this,
                id,
                createLaunchIntent(this, msg),
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        builder.setContentIntent(contentIntent)
        builder.priority = NotificationCompat.PRIORITY_DEFAULT

        // Unlike the call alert, this notification uses the system default sound and vibration.
        builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        val builderNotification = builder.build()

        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(tag, id, builderNotification)
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        // The new token is forwarded first and the stored registration id is then reset to null.
        // The ?. operator skips both calls when getAccountListener returns null.
        MepClientHelper.getAccountListener()?.onNewToken(s)
        // clear local registration id
        MepClientHelper.getAccountListener()?.setRegistrationId(null)
    }
}
