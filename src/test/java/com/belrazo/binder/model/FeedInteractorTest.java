package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Channel;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.BaseFeedInteractor;
import com.belrazo.binder.model.interactor.ChannelListInteractor;
import com.belrazo.binder.model.interactor.FavoriteFeedInteractor;
import com.belrazo.binder.model.interactor.FeedInteractor;
import com.belrazo.binder.model.interactor.MentionFeedInteractorImpl;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.model.interactor.UserActivityInteractor;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedInteractorTest {
    private final List<String> heard = new ArrayList<>();

    /**
     * Signs in through a fresh AuthInteractorImpl. The Result is not checked, so a failed login
     * would only show up in later assertions.
     */
    private static void login(String email, String password) {
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
    }

    @Before
    public void setUp() {
        SdkClient.reset();
        login("alice@acme.test", "Alice#2024");
    }

    private static void comment(String text, String mentioned) {
        BinderTodo todo = new BinderTodo();
        todo.setObjectId("B_plan");
        todo.setId("TD_docs");
        TodoInteractorImpl one = new TodoInteractorImpl();
        one.init(todo, null);
        one.createComment(text, Collections.singletonList(mentioned), null, 0, new Result<>());
    }

    @Test
    public void favoritesFollowTheLatestFeed() {
        FavoriteFeedInteractor favorites = new FavoriteFeedInteractor();
        favorites.setListener(new BaseFeedInteractor.FeedChangeListener() {
            public void onAdded(List<Feed> feeds) {
                heard.add("added");
            }

            public void onUpdated(List<Feed> feeds) {
                heard.add("updated " + feeds.get(0).getString("text"));
            }

            public void onDeleted(List<Feed> feeds) {
                heard.add("deleted");
            }
        });
        Result<List<Feed>> listed = new Result<>();
        // The first favorite feed belongs to B_plan, the binder the comment helper writes to. The
        // new comment is therefore heard as an update, and the text in the already returned list
        // changes as well.
        favorites.subscribe(listed);
        assertEquals("B_plan", listed.ok().get(0).getObjectId());
        comment("Documents are in", "U_bob");
        assertEquals("[updated Documents are in]", heard.toString());
        assertEquals("Documents are in", listed.value.get(0).getString("text"));
    }

    @Test
    public void mentionsArriveAndAreRemoved() {
        // The mentions feed is bound to the Member of whoever is signed in at this point, U_bob,
        // taken from SessionManager.
        login("bob@acme.test", "Bob#2024");
        Member bob = SessionManager.getInstance().getCurrentUser();
        MentionFeedInteractorImpl mentions = new MentionFeedInteractorImpl();
        mentions.setEntity(bob, new FeedInteractor.FeedListener() {
            public void onFeedsLoaded(List<Feed> feeds) {
                heard.add("loaded " + feeds.size());
            }

            public void onFeedsChanged(List<Feed> feeds) {
                heard.add("mentioned: " + feeds.get(0).getString("text"));
            }

            public void onFeedsDeleted(List<Feed> feeds) {
                heard.add("removed " + feeds.size());
            }
        });
        // Subscribing first reports the existing mentions, of which there are none here. The user
        // then switches so that another user writes the comments.
        mentions.subscribe(new Result<>());
        login("alice@acme.test", "Alice#2024");
        comment("@Bob please check", "U_bob");
        // Only the comment naming U_bob reaches this feed, so the listener hears one change; the
        // comment naming U_dan is not reported.
        comment("Not for Bob", "U_dan");
        login("bob@acme.test", "Bob#2024");
        // Removing the mention on B_plan, once signed back in as U_bob, deletes one feed.
        mentions.removeMention("B_plan", new Result<>());
        assertEquals("[loaded 0, mentioned: @Bob please check, removed 1]", heard.toString());
    }

    @Test
    public void userActivityAndChannels() {
        UserActivityInteractor activity = new UserActivityInteractor();
        // A full activity record is accepted, while one with every argument but the action null
        // fails with BAD_REQUEST.
        activity.linkAccount("alice@acme.test", "binder", "open", "10.0.0.1", "B_plan", "opened the plan", new Result<>());
        Result<Void> incomplete = new Result<>();
        activity.linkAccount(null, null, "open", null, null, null, incomplete);
        incomplete.failedWith(Backend.BAD_REQUEST);

        ChannelListInteractor channels = new ChannelListInteractor();
        Result<List<Channel>> listed = new Result<>();
        // Org O_acme has two channels, listed with Tax questions first; an empty org id fails with
        // code 400.
        channels.retrieveChannels("O_acme", listed);
        assertEquals(2, listed.ok().size());
        assertEquals("Tax questions", listed.value.get(0).getString("name"));
        Result<List<Channel>> noOrg = new Result<>();
        channels.retrieveChannels("", noOrg);
        noOrg.failedWith(400);
    }
}
