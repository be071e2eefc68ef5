/*
 * Holds the signed-in user's mentions in one list fetched from the server and hands them to the
 * screen in pages of PAGE_SIZE by moving a count of shown items, so a further page needs no
 * request. startObserving hooks live changes into the same list and sends every held page again.
 * Dismissal works per chat: one chat for a single item, and for all of them each distinct chat in
 * turn, with each request starting after the one before succeeds. Results go out through three
 * LiveData streams of AsyncResource.
 */
package com.belrazo.mepsdk.mentions;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.FeedInteractor;
import com.belrazo.binder.model.interactor.MentionFeedInteractorImpl;
import com.belrazo.binder.model.interactor.MentionFeedService;
import com.belrazo.mepsdk.data.AsyncResource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The signed-in user's mentions for MentionsFragment, a page at a time, and their dismissal.
 * Dismissing a mention removes the mentions of its chat, as the server does.
 */
public class MentionsViewModel extends ViewModel {
    /**
     * Size of one page, and also the fewest items republish shows when that many are listed.
     */
    static final int PAGE_SIZE = 20;

    private final MentionFeedService interactor = new MentionFeedInteractorImpl();
    /**
     * Built once from the client's user id at construction, and used by both setEntity calls.
     */
    private final Entity user = new Entity(SdkFactory.getClient().getUserObjectId());
    private final MutableLiveData<AsyncResource<List<MentionItem>>> mentions = new MutableLiveData<>();
    private final MutableLiveData<AsyncResource<MentionItem>> dismissMentionResult = new MutableLiveData<>();
    private final MutableLiveData<AsyncResource<Boolean>> dismissAllResult = new MutableLiveData<>();
    /**
     * True while listed mentions remain past those shown. The object itself is exposed, so a
     * reader sees later updates without observing.
     */
    private final AtomicBoolean hasMore = new AtomicBoolean(false);

    /** Every mention the server listed, newest last as it lists them. */
    private List<Feed> all = new ArrayList<>();
    /** How many of them the screen holds. */
    private int shown;

    public MentionsViewModel() {
        // No feed listener yet; startObserving replaces this registration with one that has a
        // listener.
        interactor.setEntity(user, null);
    }

    public LiveData<AsyncResource<List<MentionItem>>> getMentions() {
        return mentions;
    }

    public LiveData<AsyncResource<MentionItem>> getDismissMentionResult() {
        return dismissMentionResult;
    }

    public LiveData<AsyncResource<Boolean>> getDismissAllResult() {
        return dismissAllResult;
    }

    public AtomicBoolean getHasMore() {
        return hasMore;
    }

    /** The first page, or with loadMore the page after those shown. */
    public void loadMentions(final boolean loadMore) {
        if (loadMore) {
            // Nothing is published when no further page is held, so a repeated scroll request does
            // nothing.
            if (!hasMore.get()) return;
            mentions.setValue(new AsyncResource<List<MentionItem>>(AsyncResource.LoadStatus.LOAD_MORE_REQUESTING));
            // Worked example: with 45 listed and 20 shown, this page covers 20 to 40 and hasMore
            // stays true; the next covers 40 to 45 and clears it.
            int from = shown;
            shown = Math.min(all.size(), shown + PAGE_SIZE);
            hasMore.set(shown < all.size());
            // Only the new slice is sent, marked LOAD_MORE_COMPLETED, for the screen to append.
            mentions.setValue(new AsyncResource<>(items(from, shown), AsyncResource.LoadStatus.LOAD_MORE_COMPLETED));
            return;
        }
        mentions.setValue(new AsyncResource<List<MentionItem>>(AsyncResource.LoadStatus.REQUESTING));
        interactor.retrieveMentionFeeds(new Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> feeds) {
                // Copied, so later adds and removes on all work on a list this class owns. A
                // reload starts the paging over from the first page.
                all = new ArrayList<>(feeds);
                shown = Math.min(all.size(), PAGE_SIZE);
                hasMore.set(shown < all.size());
                mentions.setValue(new AsyncResource<>(items(0, shown), AsyncResource.LoadStatus.COMPLETED));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                mentions.setValue(new AsyncResource<List<MentionItem>>(AsyncResource.LoadStatus.FAILED, errorCode, errorMessage));
            }
        }, true);
    }

    /** From now on new and removed mentions show again the pages held. */
    public void startObserving() {
        interactor.setEntity(user, new FeedInteractor.FeedListener() {
            @Override
            public void onFeedsLoaded(List<Feed> feeds) {
            }

            @Override
            public void onFeedsChanged(List<Feed> changedFeeds) {
                // A feed already held, by equals, is not added twice; new ones go to the end.
                for (Feed feed : changedFeeds) {
                    if (!all.contains(feed)) all.add(feed);
                }
                republish();
            }

            @Override
            public void onFeedsDeleted(List<Feed> deletedFeeds) {
                all.removeAll(deletedFeeds);
                republish();
            }
        });
    }

    public void dismissMention(final MentionItem item) {
        dismissMentionResult.setValue(new AsyncResource<MentionItem>(AsyncResource.LoadStatus.REQUESTING));
        // Sent for the item's chat, so it clears every mention in that chat; all is left as it is
        // here.
        interactor.removeMention(item.getChatId(), new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                dismissMentionResult.setValue(new AsyncResource<>(item, AsyncResource.LoadStatus.COMPLETED));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                dismissMentionResult.setValue(new AsyncResource<MentionItem>(AsyncResource.LoadStatus.FAILED, errorCode, errorMessage));
            }
        });
    }

    /** Removes the mentions of every chat listed; the first failure ends it. */
    public void dismissAll() {
        dismissAllResult.setValue(new AsyncResource<Boolean>(AsyncResource.LoadStatus.REQUESTING));
        // LinkedHashSet keeps one entry per chat, in the order each chat is first listed.
        Set<String> chats = new LinkedHashSet<>();
        for (Feed feed : all) chats.add(feed.getBoardId());
        dismissChats(new ArrayList<>(chats));
    }

    /**
     * Takes the next chat off the front of the list and recurses from the success callback, so the
     * requests run one after another. An empty list, as when nothing is listed, completes with
     * true at once.
     */
    private void dismissChats(final List<String> chats) {
        if (chats.isEmpty()) {
            dismissAllResult.setValue(new AsyncResource<>(true, AsyncResource.LoadStatus.COMPLETED));
            return;
        }
        interactor.removeMention(chats.remove(0), new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                dismissChats(chats);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The chats after this one are not tried.
                dismissAllResult.setValue(new AsyncResource<Boolean>(AsyncResource.LoadStatus.FAILED, errorCode, errorMessage));
            }
        });
    }

    private void republish() {
        // Keeps at least a page, or all there are: 40 shown with all shrunk to 30 gives 30, and 5
        // shown with all grown to 12 gives 12.
        shown = Math.min(all.size(), Math.max(shown, PAGE_SIZE));
        hasMore.set(shown < all.size());
        // The whole held range is sent as COMPLETED, replacing the list on screen.
        mentions.setValue(new AsyncResource<>(items(0, shown), AsyncResource.LoadStatus.COMPLETED));
    }

    /**
     * Requires 0 <= from <= to <= all.size(), which the callers keep by capping shown with
     * Math.min.
     */
    private List<MentionItem> items(int from, int to) {
        List<MentionItem> list = new ArrayList<>();
        for (Feed feed : all.subList(from, to)) list.add(new MentionItem(feed));
        return list;
    }

    @Override
    protected void onCleared() {
        // Stops the interactor when the owner goes away.
        interactor.cleanup();
    }
}
