/*
 * Checks that an invite listener passed to a meet started from a binder invites the picked
 * contacts on the session and saves the topic on the meet's binder. The main looper is run first.
 * The presenter is initialized before it is handed to the listener. The session key, read from the
 * manager after the looper idles, ties the session's invite list to the binder that is loaded
 * back.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderLoader;
import com.belrazo.binder.ui.meet.MeetScreenTestBase;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.session.SessionConfig;
import com.belrazo.meetsdk.session.SessionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InviteSendListenerTest extends MeetScreenTestBase {
    /**
     * Builds a contact from a member whose object id and id are both the given id, so the invite
     * list prints that id.
     */
    static ContactInfo user(String id) {
        Member m = new Member();
        m.setObjectId(id);
        m.setId(id);
        return ContactInfo.fromAssignee(m);
    }

    /**
     * Once the meet has started, the picked people are invited and the topic is saved on it (the
     * seed's scheduled meet, since the engine stand-in keeps an instant meet off the backend).
     */
    @Test
    public void startedMeetGetsInvitesAndItsTopic() {
        CallNowPresenterImpl presenter = new CallNowPresenterImpl();
        presenter.initialize(null);
        manager.startMeetFromBinder(new UserBinder("UB_B_review", "U_alice"), new SessionConfig.Params(),
                new InviteSendListener(presenter, Arrays.asList(user("U_bob"), user("U_carol")), "Budget review", true));
        // Runs the posted start and listener callbacks; until then the session key and its invites
        // are not set.
        ShadowLooper.idleMainLooper();

        String key = manager.getSessionKey();
        // The invites print as one batch that holds both ids, in the order given to the listener.
        assertEquals("[[U_bob, U_carol]]", SessionFactory.getInstance().getSession(key).getInvites().toString());
        Result<UserBinder> meet = new Result<>();
        new BinderLoader().loadBinder(key, meet);
        assertEquals("Budget review", meet.ok().getMeetTopic());
    }
}
