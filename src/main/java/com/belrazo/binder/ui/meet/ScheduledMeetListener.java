/*
 * Reacts to the loading of a scheduled meet's binder. Once the binder is loaded, its name, board
 * id and auto-record settings are copied into session parameters. If the given parameters enable a
 * call or audio call, it first updates the meet settings with a call flag and lets
 * ScheduledMeetCallback start the session. Otherwise it starts the meet at once with fresh
 * parameters. A load failure is reported to meetCallback, while other binder errors only clean up.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.meetsdk.session.SessionConfig;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

class ScheduledMeetListener extends BinderInteractor.SignatureUpdateListener {
    final LiveMeetManager liveMeetManager;
    final SessionConfig.Params sessionParams;
    final BinderInteractor interactor;
    final UserBinder userBinder;
    final boolean autoRecord;
    final LiveMeetManager.MeetCallback meetCallback;

    ScheduledMeetListener(LiveMeetManager liveMeetManager, BinderInteractor interactor,
                          SessionConfig.Params sessionParams, UserBinder userBinder, boolean autoRecord,
                          LiveMeetManager.MeetCallback meetCallback) {
        this.liveMeetManager = liveMeetManager;
        this.interactor = interactor;
        this.sessionParams = sessionParams;
        this.userBinder = userBinder;
        this.autoRecord = autoRecord;
        this.meetCallback = meetCallback;
    }

    @Override
    public void onBinderLoadFailed(int ec, String msg) {
        Log.e(TAG, "startScheduledMeet(), meet binder load failed, error code is " + ec + ", error message is " + msg);
        if (interactor != null) {
            interactor.cleanup();
        }
        if (meetCallback != null) {
            // Only this load-failure path notifies meetCallback; onBinderError cleans up without
            // reporting.
            meetCallback.onError(ec, msg);
        }
    }

    @Override
    public void onBinderError(int ec, String msg) {
        if (interactor != null) {
            interactor.cleanup();
        }
    }

    @Override
    public void onBinderLoaded(boolean b) {
        Log.i(TAG, "startScheduledMeet(), auto record enabled? " + interactor.isAutoRecordEnabled());

        if (sessionParams != null && (sessionParams.callEnabled || sessionParams.audioCallEnabled)) {
            Log.i(TAG, "startScheduledMeet: start audio call");
            sessionParams.topic = userBinder.getName();
            sessionParams.binderId = userBinder.getBoardId();

            sessionParams.autoRecordEnabled = interactor.isAutoRecordEnabled();
            sessionParams.autoRecord = autoRecord;

            Map<String, String> extras = new HashMap<>();
            extras.put("API_MXCallFlag", Boolean.TRUE.toString());
            // The interactor is cleaned up later by ScheduledMeetCallback, after the settings
            // update answers, rather than here.
            interactor.updateMeetSettings(extras, new ScheduledMeetCallback(this));
        } else {
            // Fresh parameters are built instead of reusing the field, so only topic, binderId and
            // the two auto-record values reach startMeet. This branch also covers a null
            // sessionParams.
            SessionConfig.Params sessionParams = new SessionConfig.Params();
            sessionParams.topic = userBinder.getName();
            sessionParams.binderId = userBinder.getBoardId();
            sessionParams.autoRecordEnabled = interactor.isAutoRecordEnabled();
            sessionParams.autoRecord = autoRecord;

            liveMeetManager.startMeet(sessionParams, null, meetCallback);
            interactor.cleanup();
        }
    }

    private static final String TAG = "LiveMeetManager";
}
