/*
 * Handles the taps and the swipe sent from the heads-up call alert that FCMService posts. Each
 * broadcast carries meetId (the session key used as tag), userId and an actionType code. Every
 * branch first clears the provider's pending push for the derived notification id. Accept then
 * opens MEPNotificationActivity to join and cancels the alert, deletion reposts it as a normal
 * notification, and dismiss just cancels it.
 */
package com.belrazo.mepwl.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.belrazo.mepsdk.MepClientHelper
import com.belrazo.mepwl.notification.MEPNotificationActivity
import com.belrazo.util.Log

class HeadsUpBroadcastReceiver : BroadcastReceiver() {
    companion object Companion {
        private const val TAG = "HeadsUpBroadcastReceiver"

        const val ACTION_DISMISS = 0
        const val ACTION_ACCEPT = 1
        const val ACTION_DELETED = 10
    }

    override fun onReceive(context: Context, intent: Intent) {
        val meetId = intent.getStringExtra("meetId")
        if (TextUtils.isEmpty(meetId)) {
            return
        }
        val userId = intent.getStringExtra("userId")

        val fcmProvider = MepClientHelper.getAccountListener() as FcmPushProvider
        Log.d(TAG, "onReceive: meetId={}, userId={}", meetId, userId)

        // A missing actionType reads as 0, which equals ACTION_DISMISS. It lands in the else
        // branch together with any unknown code.
        when (intent.getIntExtra("actionType", 0)) {
            ACTION_ACCEPT -> {
                val meepIntent: Intent = MEPNotificationActivity.createIntent(context.applicationContext)
                meepIntent.setAction("com.belrazo.action.ACCEPT_TO_JOIN_MEET")
                meepIntent.putExtras(intent)
                context.applicationContext.startActivity(meepIntent)
                // Clear Pending push
                fcmProvider.clearPendingPush(FCMService.parseNotificationId(meetId!!))
                FCMService.cancelNotification(context, meetId)
            }
            ACTION_DELETED -> {
                fcmProvider.clearPendingPush(FCMService.parseNotificationId(meetId!!))
                FCMService.showNormalMia(context, intent)
            }
            else -> {
                fcmProvider.clearPendingPush(FCMService.parseNotificationId(meetId!!))
                FCMService.cancelNotification(context, meetId)
            }
        }
    }
}
