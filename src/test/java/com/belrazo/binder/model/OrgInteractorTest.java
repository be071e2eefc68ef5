/*
 * Tests the organisation directory and presence interactors, with each test resetting the client
 * and then signing in as Alice. membersAndTeams runs one OrgTeamInteractorImpl through several
 * steps: public teams, member search and paging, lookups by email, phone and code, renaming a
 * member, and shared binders. It then signs in as Bob on the same interactor and expects an edit
 * to be refused. presenceQueryUpdateAndSubscription builds two presence interactors on the same
 * client, so one can watch updates made through the other.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrgInteractorTest {
    /**
     * Signs in through the local-login path, and the Result is thrown away, so a failed login only
     * shows up later as failing assertions.
     */
    private static void login(String email, String password) {
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
    }

    @Before
    public void setUp() {
        // Reset comes before login, so the login applies to fresh client state rather than state
        // left by an earlier test.
        SdkClient.reset();
        login("alice@acme.test", "Alice#2024");
    }

    /**
     * Joins ids in iteration order into a List string such as [U_alice, U_bob], so one assertion
     * checks both which entities came back and their order.
     */
    private static String ids(Collection<? extends Entity> list) {
        List<String> ids = new ArrayList<>();
        for (Entity e : list) ids.add(e.getId());
        return ids.toString();
    }

    @Test
    public void membersAndTeams() {
        OrgTeamInteractorImpl org = new OrgTeamInteractorImpl();
        Result<Collection<Contact>> teams = new Result<>();
        org.subscribePublicTeams(teams);
        Contact sales = teams.ok().iterator().next();
        assertEquals("[T_sales]", ids(teams.value));
        assertEquals("Sales", sales.getName());

        Result<List<GroupMember>> found = new Result<>();
        // The search text "bo" with arguments 0 and 10 is expected to match Bob alone.
        org.searchGroupMembers(null, "bo", 0, 10, found);
        assertEquals("[U_bob]", ids(found.ok()));
        Result<List<GroupMember>> page = new Result<>();
        // With empty search text, the arguments 1 and 1 are expected to return Bob alone, so they
        // narrow the result even when the text does not.
        org.searchGroupMembers(null, "", 1, 1, page);
        assertEquals("[U_bob]", ids(page.ok()));
        Result<List<GroupMember>> inTeam = new Result<>();
        org.fetchTeamMembers(sales, inTeam);
        assertEquals("[U_alice, U_bob]", ids(inTeam.ok()));
        Result<GroupMember> byEmail = new Result<>();
        org.checkEmailRegistered("carol@client.test", byEmail);
        assertEquals("U_carol", byEmail.ok().getUserId());
        Result<GroupMember> nobody = new Result<>();
        org.checkPhoneNumberRegistered("+19990000000", nobody);
        // An unregistered number must complete, with null, rather than call onError, because ok()
        // fails on an uncompleted callback.
        assertNull(nobody.ok());

        org.updateGroupMember("U_bob", "Robert", "Baker", new Result<>());
        // Reads the GroupMember caught by the earlier search, so the rename is expected to show on
        // that same object, not only on a fresh fetch.
        assertEquals("Robert Baker", found.value.get(0).getName());
        Result<GroupMember> qr = new Result<>();
        org.retrieveGroupMember("acme.belrazo.test", "alice-qr", qr);
        assertEquals("Alice Archer", qr.ok().getName());
        Result<GroupMember> badQr = new Result<>();
        org.retrieveGroupMember(null, "stolen", badQr);
        // An unknown code must end in onError with NOT_FOUND and no completion, and failedWith
        // checks both.
        badQr.failedWith(Backend.NOT_FOUND);
        Result<List<UserBinder>> shared = new Result<>();
        org.fetchSharedBinders(sales, shared);
        assertEquals("[UB_B_plan]", ids(shared.ok()));

        // Signs in as Bob while the same interactor is reused; his edit of Alice's name is
        // expected to fail with NO_SESSION.
        login("bob@acme.test", "Bob#2024");
        Result<Void> notAdmin = new Result<>();
        org.updateGroupMember("U_alice", "Al", "Archer", notAdmin);
        notAdmin.failedWith(Backend.NO_SESSION);
    }

    @Test
    public void presenceQueryUpdateAndSubscription() {
        UserPresenceInteractorImpl mine = new UserPresenceInteractorImpl(SdkFactory.getClient());
        UserPresenceInteractorImpl watcher = new UserPresenceInteractorImpl(SdkFactory.getClient());
        List<PresenceInteractor.PresenceData> heard = new ArrayList<>();
        // heard::addAll appends every PresenceData batch the watcher receives, so the list size
        // counts entries across all updates.
        watcher.addListener(heard::addAll);

        mine.updatePresence(200, "in-call", "On a call", new Result<>());
        assertEquals(1, heard.size());
        assertEquals("U_alice", heard.get(0).userId);
        assertEquals("On a call", heard.get(0).message);

        long now = System.currentTimeMillis();
        // The window runs from one hour before now to one hour after, so it covers the fetch
        // below, which expects status 400 with this message for Alice.
        mine.updateScheduledPresence(now - 3600000L, now + 3600000L, -1, "Vacation", new Result<>());
        Result<List<PresenceInteractor.PresenceData>> fetched = new Result<>();
        mine.fetchPresence(Arrays.asList("U_alice", "U_bob"), fetched);
        assertEquals(2, fetched.ok().size());
        assertEquals(400, fetched.value.get(0).status);
        assertEquals("Vacation", fetched.value.get(0).message);
        // Entries come back in the order of the requested ids, and Bob, who set nothing, is
        // expected at status 0.
        assertEquals(0, fetched.value.get(1).status);

        // The expected count of two below is the total heard over all three updates, including the
        // one made after this cleanup.
        watcher.cleanup();
        mine.updatePresence(100, null, null, new Result<>());
        assertEquals(2, heard.size());
    }
}
