/*
 * Drives MeetListPresenter through a TimelineView built as a dynamic proxy. It checks which
 * scheduled meets the presenter shows once it is visible, and that updating a shown meet starts
 * it. Two meets are scheduled first. The proxy records each showItems call's chat list and meet
 * list, and each onMeetStarted session key, so the assertions read what the presenter pushed.
 */
package com.belrazo.mepsdk.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.interactor.UserBinderInteractorImpl;
import com.belrazo.binder.ui.meet.MeetScreenTestBase;
import com.belrazo.core.UserBindersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetListPresenterTest extends MeetScreenTestBase {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    private static void schedule(String topic, long start, long reminder) {
        // Each meet lasts one hour in UTC, and the result is ignored.
        new MeetInteractor().scheduleMeet(topic, start, start + HOUR, "UTC", null, null, false, null,
                reminder, Collections.<String, String>emptyMap(), new Result<UserBinder>());
    }

    /** The timeline shows a meet once its reminder time is reached; starting it from there opens it. */
    @Test
    public void meetShownFromItsReminderAndStarted() {
        long now = System.currentTimeMillis();
        // Starts at now plus 2h with a 3h reminder, so its reminder point, now minus 1h, has
        // already passed.
        schedule("Standup", now + 2 * HOUR, 3 * HOUR);
        // Its reminder point, now plus 72h minus 15min, is still far off, so it must not be shown.
        schedule("Review", now + 72 * HOUR, HOUR / 4);
        final List<String> heard = new ArrayList<>();
        final List<MeetWrapper> shown = new ArrayList<>();
        final List<Object> chats = new ArrayList<>();
        TimelineView view = (TimelineView) Proxy.newProxyInstance(TimelineView.class.getClassLoader(),
                new Class[]{TimelineView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showItems")) {
                        chats.clear();
                        chats.addAll((List<?>) args[0]);
                        shown.clear();
                        shown.addAll((List<MeetWrapper>) args[1]);
                    } else if (method.getName().equals("onMeetStarted")) {
                        heard.add("started " + args[0]);
                    }
                    // Boolean methods get false because a null return for a primitive type would
                    // fail on unboxing. Every other method gets null.
                    return method.getReturnType() == boolean.class ? false : null;
                });

        MeetListPresenter presenter = new MeetListPresenter(new UserBinderInteractorImpl(), new UserBindersManager(),
                new GlobalSearchInteractorImpl(), new MeetInteractor());
        presenter.attachView(view);
        assertFalse(chats.isEmpty()); // the chats arrive with the binder list
        presenter.setVisible(true);
        // Reduces each MeetWrapper's text to its name, so "MeetWrapper[id=a1, name=Standup]"
        // becomes "Standup".
        assertEquals("[Standup]", shown.toString().replaceAll("MeetWrapper\\[id=\\w+, name=([^\\]]*)\\]", "$1"));
        assertEquals(0, shown.get(0).getState());

        presenter.updateMeet(shown.get(0));
        // Runs the queued main-looper work so the start callback reaches the view before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals("[started " + manager.getSessionKey() + "]", heard.toString());
    }
}
