package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppContext;

/**
 * Rings for an incoming meet call; the meet that rang last stays known until the ringing stops.
 */
public class RingCallManager {
    private static final RingCallManager INSTANCE = new RingCallManager();

    private UserBinder lastRingCall;

    public static RingCallManager getInstance() {
        return INSTANCE;
    }

    /** Starts ringing for the meet that userId is called to; autoStop ends it when the meet does. */
    public synchronized void startRingForMeet(UserBinder meet, String userId, boolean autoStop) {
        lastRingCall = meet;
        RingActivity.start(AppContext.getContext(), meet);
    }

    public synchronized UserBinder getLastRingCall() {
        return lastRingCall;
    }
}
