package com.belrazo.mepwl;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewManager;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepwl.fcm.FcmPushProvider;
import com.belrazo.util.Log;

/**
 * The app's Application (named in the manifest): the push provider, the session-timeout
 * application's start, and the meeting manager with the float of its meet. Its modules are all
 * built into the app, so each is available and none is installed on demand.
 */
public class MepApplication extends SessionTimeoutApplication {

    @Override
    public void onCreate() {
        MepClientHelper.setAccountListener(new FcmPushProvider());
        super.onCreate();
        try {
            LiveMeetManager.initialize(this);
            MeetFloatViewManager.getInstance(); // follows the app's screens from its start, the meeting screen among them
        } catch (Exception e) {
            Log.e("MepApplication", "LiveMeetManager.initialize: {}", e.getMessage());
        }
    }

    @Override
    protected boolean isModuleAvailable(String s) {
        return true;
    }

    @Override
    protected void startModuleInstall(String s) {
        Log.w("MepApplication", "startModuleInstall: no module to install, {}", s);
    }
}
