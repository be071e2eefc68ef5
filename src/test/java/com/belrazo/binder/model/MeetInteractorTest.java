/*
 * Takes one meet through its life with a locally signed-in host. The test lists existing meets,
 * schedules, moves, invites, answers, adds a reminder, dismisses, queries by time range, sees
 * another user's edit rejected, and deletes. An ObjectListener set in setUp records each add,
 * update and removal by user binder id, so the test can check which change was reported and in
 * what order.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.BinderObjectInteractor2;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetInteractorTest {
    /**
     * A fixed start instant in milliseconds. All meet times are HOUR offsets from it, so the range
     * START to START + 3 * HOUR holds the moved meet.
     */
    private static final long START = 1900000000000L;
    private static final long HOUR = 3600000L;
    private final List<String> heard = new ArrayList<>();
    private MeetInteractor meets;

    private static void login(String email, String password) {
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
    }

    @Before
    public void setUp() {
        SdkClient.reset();
        login("alice@acme.test", "Alice#2024");
        meets = new MeetInteractor();
        meets.setObjectListener(new BinderObjectInteractor2.ObjectListener() {
            public void onObjectsAdded(List<UserBinder> list) {
                heard.add("added " + list.get(0).getId());
            }

            public void onObjectsUpdated(List<UserBinder> list) {
                heard.add("updated " + list.get(0).getId());
            }

            public void onObjectsRemoved(List<UserBinder> list) {
                heard.add("removed " + list.get(0).getId());
            }
        });
    }

    private static List<String> ids(Collection<UserBinder> list) {
        List<String> ids = new ArrayList<>();
        for (UserBinder ub : list) ids.add(ub.getId());
        return ids;
    }

    @Test
    public void scheduleUpdateInviteAnswerAndDelete() {
        // One meet, UB_B_review, exists before any scheduling.
        Result<Collection<UserBinder>> listed = new Result<>();
        meets.subscribeMeets(listed);
        assertEquals("[UB_B_review]", ids(listed.ok()).toString());

        Result<UserBinder> scheduled = new Result<>();
        // Schedules a one-hour meet with a single option entry. The returned user binder reports
        // isHostVideoOn as true, and the listener hears exactly one add with its id.
        meets.scheduleMeet("Plan kickoff", START, START + HOUR, "America/New_York", null, "Goals", false, null,
                900000L, Collections.singletonMap("API_host_video_on", "1"), scheduled);
        UserBinder meet = scheduled.ok();
        assertEquals("[added " + meet.getId() + "]", heard.toString());
        assertEquals("Plan kickoff", meet.getName());
        assertTrue(meet.isHostVideoOn());

        // Moving the meet an hour later changes the same UserBinder object, so the name and start
        // time are read back from meet itself.
        meets.updateMeet(meet, null, "Plan kickoff (moved)", START + HOUR, START + 2 * HOUR, null, null, false,
                null, null, false, false, true, false, null, false, new Result<>());
        assertEquals("updated " + meet.getId(), heard.get(1));
        assertEquals("Plan kickoff (moved)", meet.getName());
        assertEquals(START + HOUR, meet.getScheduledStartTime());

        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList("U_bob"));
        invitees.setEmails(Collections.singletonList("carol@client.test"));
        meets.inviteToMeet(meet, null, invitees, new Result<>());
        // Inviting one user id and one email leaves the meet's board with three members, one more
        // than the number invited.
        assertEquals(3, new BinderInfo(meet.getBoardId()).getMembers().size());

        meets.acceptMeet(meet, new Result<>());
        // Accepting sets rsvp_status to 20, and the account list interactor then overwrites it
        // with 30 for the same meet.
        assertEquals(20, meet.getInt("rsvp_status"));
        new AccountListInteractor().updateMeetRsvpStatus("alice@acme.test", meet, null, 30, new Result<>());
        assertEquals(30, meet.getInt("rsvp_status"));
        meets.createMeetReminder(meet, 600000L, new Result<>());
        assertEquals(600000L, meet.getLong("user_reminder_interval"));
        meets.updateDismissedTime(meet, new Result<>());
        assertTrue(meet.getDismissedTime() > 0);

        Result<Collection<UserBinder>> inRange = new Result<>();
        // The moved meet runs from START + HOUR to START + 2 * HOUR, inside the queried range, and
        // is the only meet found there.
        meets.retrieveMeetList(START, START + 3 * HOUR, inRange);
        assertEquals("[" + meet.getId() + "]", ids(inRange.ok()).toString());

        // Signed in as another user, editing the meet fails with NO_SESSION; the host signs back
        // in before the delete.
        login("bob@acme.test", "Bob#2024");
        Result<UserBinder> notHost = new Result<>();
        meets.editMeet(meet, null, START, START + HOUR, null, null, false, null, null, null, notHost);
        notHost.failedWith(Backend.NO_SESSION);
        login("alice@acme.test", "Alice#2024");

        // Clearing earlier events makes the removal the only event heard; afterwards the same
        // range is empty.
        heard.clear();
        meets.deleteMeet(meet, new Result<>());
        assertEquals("[removed " + meet.getId() + "]", heard.toString());
        Result<Collection<UserBinder>> after = new Result<>();
        meets.retrieveMeetList(START, START + 3 * HOUR, after);
        assertTrue(after.ok().isEmpty());
    }
}
