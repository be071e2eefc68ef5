package com.belrazo.binder.ui.meet;

import com.belrazo.isdk.SdkClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Alice signed in, the meet manager set up as the Application does, and a meet she hosts. */
public abstract class MeetScreenTestBase {
    protected LiveMeetManager manager;

    @Before
    public void setUpManager() throws Exception {
        SdkClient.reset();
        LiveMeetManagerTest.login("alice@acme.test", "Alice#2024");
        Field instance = LiveMeetManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LiveMeetManager.initialize(RuntimeEnvironment.getApplication());
        manager = LiveMeetManager.getInstance();
    }

    @After
    public void endMeet() {
        manager.leaveOrEndMeet(true, null);
    }

    protected void meetRunning() {
        manager.startMeetWithUsers("Standup", Arrays.asList("U_bob"), null);
        ShadowLooper.idleMainLooper();
    }
}
