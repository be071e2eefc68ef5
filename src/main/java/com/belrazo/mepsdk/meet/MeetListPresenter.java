/*
 * Keeps two sorted lists for a timeline view: chats, fed by a UserBindersManager listener, and
 * meets, fed by a BinderObjectInteractor2 listener plus a fetch that runs at most once a day and
 * covers one day back to thirty days ahead. Meets are held by id in meetsById. Recurring meets are
 * also grouped by session key into id sets ordered by scheduled start. refreshDisplayedMeets
 * rebuilds visibleMeets from these maps, shows at most one instance per key, and posts a single
 * delayed rerun on the main handler for the next moment a meet's visibility or state changes.
 * Output reaches the view only after attachView; cleanup cancels that rerun and clears all chat
 * and meet state. Search combines a local title filter with paged remote member search and drops
 * remote hits that already match locally.
 */
package com.belrazo.mepsdk.meet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderObjectInteractor2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.UserBinderInteractor;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.impl.CallSessionRegistry;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.core.EntitiesListener;
import com.belrazo.core.UserBindersManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.AppExecutors;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The view gets chats and visible meets together through showItems, so every change to either
 * collection ends in notifyListChanged.
 */
public class MeetListPresenter implements TimelinePresenter {
    private static final String TAG = "x";

    @NonNull
    private final UserBinderInteractor binderInteractor;

    @NonNull
    private final UserBindersManager coreSession;

    @NonNull
    private final GlobalSearchInteractor globalSearchInteractor;

    @NonNull
    private final BinderObjectInteractor2 meetInteractor;

    /**
     * Offset of the next remote page. A restarted query resets it to 0, and each response with
     * results advances it.
     */
    private int searchOffset;

    /**
     * Id of the current remote request. Each restarted query cancels the old id and replaces it
     * with a random UUID. It stays null until the first restart.
     */
    private String searchId;
    /**
     * Request reused across pages of one query. It is built lazily if search continues before any
     * restart has created it.
     */
    GlobalSearchInteractor.SearchRequest searchParams;
    /**
     * Remote hits gathered across pages. filterConversations reads it, and onDeleted prunes it
     * when binders are deleted.
     */
    private final List<MeetBase> searchResults = new ArrayList<MeetBase>();
    /**
     * Non-null only while a view is attached.
     */
    @Nullable
    private TimelineView view = null;

    /**
     * Time of the last successful fetch. The value 0 makes the next visible refresh fetch; cleanup
     * resets it to 0.
     */
    private long lastRefreshTime = 0L;

    public MeetListPresenter(@NonNull UserBinderInteractor binderInteractor,
                      @NonNull UserBindersManager coreSession,
                      @NonNull GlobalSearchInteractor globalSearchInteractor,
                      @NonNull BinderObjectInteractor2 meetInteractor) {
        this.binderInteractor = binderInteractor;
        this.coreSession = coreSession;
        this.globalSearchInteractor = globalSearchInteractor;
        this.meetInteractor = meetInteractor;

        // meetListener is set by a field initializer, which Java runs before this constructor
        // body, so it is non-null here. Meet events can arrive before attachView; they update the
        // maps, but notifyListChanged drops output until a view exists.
        meetInteractor.setObjectListener(meetListener);
    }

    @Override
    public void setVisible(boolean visible) {
        // Every notification is cleared whenever the list becomes visible.
        if (visible) {
            NotificationCenter.getInstance().cancelAll();
        }

        // The fetch may be skipped by the daily throttle, so the displayed meets are rebuilt from
        // the data already held in either case. Becoming hidden does nothing.
        if (visible) {
            refreshMeetData();
            refreshDisplayedMeets();
        }
    }

    /**
     * Throttles the full fetch to once a day. Math.abs also skips the fetch when the clock moved
     * backwards, e.g. last=1000 and now=500 gives 500 < DAY_IN_MILLIS. With last=0, the gap from
     * the current epoch time exceeds a day, so the first call fetches.
     */
    private void refreshMeetData() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastRefreshTime) < DateUtils.DAY_IN_MILLIS) {
            Log.d(TAG, "refreshMeetData cancelled, last refreshed at {}", DateUtil.formatTime(lastRefreshTime));
            return;
        }

        Log.d(TAG, "retrieveMeetList...");
        // The window runs from one day before now to thirty days after now.
        meetInteractor.retrieveMeetList(now - DateUtils.DAY_IN_MILLIS,
                now + (30 * DateUtils.DAY_IN_MILLIS),
                new Callback<Collection<UserBinder>>() {

                    @Override
                    public void onCompleted(Collection<UserBinder> list) {
                        Log.d(TAG, "retrieveMeetList, count={}", list.size());
                        // The fetched list replaces all meet state, and visibleMeets is rebuilt
                        // right after. lastRefreshTime is set only here, so after a failure the
                        // next visible call retries.
                        visibleMeets.clear();
                        meetIdsByKey.clear();
                        meetsById.clear();
                        lastRefreshTime = now;

                        for (UserBinder meet : list) {
                            addMeet(meet);
                        }
                        refreshDisplayedMeets();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Nothing is cleared on failure, and lastRefreshTime keeps its old value.
                        Log.d(TAG, "retrieveMeetList failed, code={}, msg={}", errorCode, errorMsg);
                    }
                });
    }

    /**
     * Kept as a single instance so removeCallbacks can cancel the pending timed refresh before a
     * new one is posted.
     */
    private final Runnable refreshRunnable = MeetListPresenter.this::refreshIfVisible;

    /**
     * Applies each incremental batch of meet events to the maps, then rebuilds the display once
     * per batch.
     */
    private final BinderObjectInteractor2.ObjectListener meetListener = new BinderObjectInteractor2.ObjectListener() {
        @Override
        public void onObjectsAdded(@NonNull List<UserBinder> list) {
            Log.d(TAG, "onMeetsCreated: " + list);
            for (UserBinder meet : list) {
                addMeet(meet);
            }

            refreshDisplayedMeets();
        }

        @Override
        public void onObjectsRemoved(@NonNull List<UserBinder> list) {
            Log.d(TAG, "onMeetsDeleted: " + list);
            for (UserBinder meet : list) {
                removeMeet(meet);
            }

            refreshDisplayedMeets();
        }

        @Override
        public void onObjectsUpdated(@NonNull List<UserBinder> list) {
            Log.d(TAG, "onMeetsUpdated: " + list);
            for (UserBinder meet : list) {
                // An update removes the meet and adds it again. The wrapper is rebuilt from the
                // new binder, and its id is re-sorted in its recurring set by the new scheduled
                // time. Removal must come first because meetIdOrder reads wrappers from meetsById.
                removeMeet(meet);
                addMeet(meet);
            }

            refreshDisplayedMeets();
        }
    };

    /**
     * Feeds chats from UserBindersManager once attachView has registered it.
     */
    private final EntitiesListener<UserBinder> userBinderListener = new EntitiesListener<UserBinder>() {

        // In meet mode, inactive binders are left out; outside meet mode, every binder is added.
        private void addBinder(@NonNull UserBinder binder, boolean isMeetMode, boolean showInfo) {
            if (!isMeetMode || !binder.isInactive()) {
                chats.add(ChatWrapper.create(binder, showInfo));
            }
        }

        // Uses a linear scan with matches instead of TreeSet.remove. chatOrder never returns 0, so
        // a lookup through the comparator could not find the element. Only the first match is
        // removed.
        private void removeBinder(@NonNull UserBinder binder) {
            Iterator<ChatWrapper> it = chats.iterator();
            while (it.hasNext()) {
                ChatWrapper wrapper = it.next();
                if (wrapper.matches(binder)) {
                    it.remove();
                    break;
                }
            }
        }

        // For each deleted binder, removes the first search hit that matches it.
        private void removeSearchResults(@NonNull Collection<UserBinder> binders) {
            for (UserBinder binder : binders) {
                Iterator<MeetBase> it = searchResults.iterator();
                while (it.hasNext()) {
                    MeetBase wrapper = it.next();
                    if (wrapper.matches(binder)) {
                        it.remove();
                        break;
                    }
                }
            }
        }

        @Override
        public void onInit(@NonNull Collection<UserBinder> t) {
            Log.d(TAG, "onInit, size = {}", t.size());
            int count = 0;

            boolean isMeetMode = FeatureConfig.isMeetModeEnabled();
            for (UserBinder binder : t) {
                // Only the first 500 binders get showInfo true. With 600 binders, numbers 501 to
                // 600 are created with false.
                boolean showInfo = (++count <= 500);
                addBinder(binder, isMeetMode, showInfo);
            }

            // Init ends the progress indicator that attachView showed.
            if (view != null) {
                view.hideProgress();
            }
            notifyListChanged();
        }

        @Override
        public void onCreated(@NonNull Collection<UserBinder> binders) {
            Log.i(TAG, "onUserBindersCreated: " + binders);
            boolean isMeetMode = FeatureConfig.isMeetModeEnabled();
            for (UserBinder binder : binders) {
                addBinder(binder, isMeetMode, true);
            }
            notifyListChanged();
        }

        @Override
        public void onUpdated(@NonNull Collection<UserBinder> binders) {
            Log.i(TAG, "onUserBindersUpdated: " + binders);
            boolean isMeetMode = FeatureConfig.isMeetModeEnabled();
            // The old entry is removed first because chatOrder sorts by last activity time, which
            // an update can change. The binder is then inserted again at its new position, or left
            // out if it became inactive in meet mode.
            for (UserBinder binder : binders) {
                removeBinder(binder);
                addBinder(binder, isMeetMode, true);
            }
            notifyListChanged();
        }

        @Override
        public void onDeleted(@NonNull Collection<UserBinder> binders) {
            Log.i(TAG, "onUserBindersDeleted: " + binders);
            for (UserBinder binder : binders) {
                removeBinder(binder);
            }
            // also remove deleted records from search list
            removeSearchResults(binders);
            notifyListChanged();
        }
    };

    /**
     * Newest activity comes first. Ties return -1 instead of 0, so distinct chats with equal times
     * are both kept. As a result, contains and remove cannot locate elements through this
     * comparator.
     */
    private final Comparator<ChatWrapper> chatOrder = (chat1, chat2) -> {
        int compareResult = Long.compare(chat2.getLastActivityTime(), chat1.getLastActivityTime());
        return (compareResult == 0) ? -1 : compareResult;
    };

    /**
     * Sorts by state in ascending order, using the values set by shouldDisplayMeet: 0 before 1
     * before 2. Within a state, a per-state key decides, then the higher sequence comes first. The
     * comparator never returns 0.
     */
    private final Comparator<MeetWrapper> meetOrder = (meet1, meet2) -> {
        int result = 0;

        /*
         * Compare state first.
         */
        int meetState1 = meet1.getState();
        int meetState2 = meet2.getState();

        if (meetState1 < meetState2) {
            return -1;
        } else if (meet1.getState() > meet2.getState()) {
            return 1;
        }

        // The later reminder comes first. With meet1 at 10:00 and meet2 at 10:30,
        // Long.compare(10:30, 10:00) is 1, so meet1 sorts after meet2.
        if (meet1.getState() == 0) { // reminding
            result = Long.compare(meet2.getReminderTime(), meet1.getReminderTime());
        } else if (meet1.getState() == 1) { // ongoing
            // Started meets compare by actual start and others by scheduled start; the later time
            // comes first.
            long m1 = meet1.isStarted() ? meet1.getStartTime() : meet1.getScheduledStartTime();
            long m2 = meet2.isStarted() ? meet2.getStartTime() : meet2.getScheduledStartTime();
            result = Long.compare(m2, m1);
        } else {
            // For any other state, unviewed meets come before viewed ones. When both have the same
            // viewed flag, result stays 0 and the sequence decides.
            if (meet1.isViewed() && !meet2.isViewed()) {
                return 1;
            }
            if (!meet1.isViewed() && meet2.isViewed()) {
                return -1;
            }
        }

        if (result != 0) {
            return result;
        }

        /*
         * compare sequence
         */
        result = Long.compare(meet2.getSequence(), meet1.getSequence());
        return (result == 0) ? -1 : result;
    };

    /**
     * Places ids by reading their wrappers from meetsById, so an id should already be in meetsById
     * when it is added to a set.
     */
    private final Comparator<String> meetIdOrder = (id1, id2) -> compareMeetIds(id1, id2);

    @NonNull
    private final TreeSet<ChatWrapper> chats = new TreeSet<>(chatOrder);

    @NonNull
    private final TreeSet<MeetWrapper> visibleMeets = new TreeSet<>(meetOrder);

    /**
     * Maps each session key to the ids of the recurring instances that share it, earliest
     * scheduled start first.
     */
    @NonNull
    private final ArrayMap<String, TreeSet<String>> meetIdsByKey = new ArrayMap<>();

    /**
     * Holds every meet, keyed by id; refreshDisplayedMeets reads it.
     */
    @NonNull
    private final HashMap<String, MeetWrapper> meetsById = new HashMap<>();

    /**
     * Ids with no wrapper sort last. Otherwise the earlier scheduled start comes first, and ties
     * give -1. Because this never returns 0, removeMeet matches ids with equals instead of
     * TreeSet.remove.
     */
    private int compareMeetIds(@NonNull String meetId1, @NonNull String meetId2) {
        MeetWrapper wrapper1 = meetsById.get(meetId1);
        MeetWrapper wrapper2 = meetsById.get(meetId2);
        if (wrapper1 == null) {
            return 1;
        } else if (wrapper2 == null) {
            return -1;
        }

        /*
         * compare scheduled time first
         */
        int compareResult = Long.compare(wrapper1.getScheduledStartTime(), wrapper2.getScheduledStartTime());

        return (compareResult == 0) ? -1 : compareResult;
    }

    /**
     * Replaces any wrapper that has the same id; the warning only logs this. A recurring meet also
     * has its id added to the set for its session key, and that set is created with meetIdOrder on
     * first use.
     */
    private void addMeet(@NonNull UserBinder meet) {
        MeetWrapper wrapper = MeetWrapper.create(meet);
        // The put must come before the set insert below, because meetIdOrder reads this wrapper
        // from meetsById to place the id.
        MeetWrapper oldWrapper = meetsById.put(meet.getId(), wrapper);
        if (oldWrapper != null) {
            Log.w(TAG, "addMeetWrapper, two meets has same item id, new={}, old={}", wrapper, oldWrapper);
        }

        if (wrapper.isRecurring()) {
            String key = wrapper.getSessionKey();
            TreeSet<String> childList = meetIdsByKey.get(key);
            if (childList == null) {
                childList = new TreeSet<>(meetIdOrder);
                meetIdsByKey.put(key, childList);
            }

            childList.add(meet.getId());
        }
    }

    /**
     * Walks every key's set and removes each id equal to this one. Sets left empty stay in
     * meetIdsByKey and add nothing to the display.
     */
    private void removeMeet(@NonNull UserBinder meet) {
        for (TreeSet<String> value : meetIdsByKey.values()) {
            Iterator<String> it = value.iterator();
            while (it.hasNext()) {
                if (it.next().equals(meet.getId())) {
                    it.remove();
                }
            }
        }

        meetsById.remove(meet.getId());
    }

    /**
     * Rebuilds visibleMeets from scratch. It adds each non-recurring meet that passes
     * shouldDisplayMeet, and for each recurring key the first id, in scheduled-start order, whose
     * meet passes. minDelay is a one-element array so shouldDisplayMeet can lower it. It ends as
     * the shortest wait until some meet changes.
     */
    private void refreshDisplayedMeets() {
        Log.d(TAG, "update meets, count={}", meetsById.size());
        visibleMeets.clear();

        long now = System.currentTimeMillis();
        // Long.MAX_VALUE means no change is pending. The delay helpers return it when the wait has
        // already passed.
        long minDelay[] = {Long.MAX_VALUE};
        for (MeetWrapper meet : meetsById.values()) {
            if (!meet.isRecurring()) {
                if (shouldDisplayMeet(meet, now, minDelay)) {
                    visibleMeets.add(meet);
                }
            }
        }

        for (TreeSet<String> value : meetIdsByKey.values()) {
            for (String meetId : value) {
                MeetWrapper meet = meetsById.get(meetId);
                // Ids whose wrapper is gone are skipped.
                if (meet == null) {
                    continue;
                }

                // Once one instance is shown, the later instances for that key are not checked and
                // add nothing to minDelay.
                if (shouldDisplayMeet(meet, now, minDelay)) {
                    visibleMeets.add(meet);
                    break; // choose only 1 meet
                }
            }
        }

        Log.d(TAG, "update meets, meets({})  displaying...", visibleMeets);
        notifyListChanged();

        // Only a positive, finite delay is scheduled. Any earlier pending refresh is cancelled
        // first, so one stays queued: meets needing 60000 ms and 5000 ms post a single refresh at
        // 5000 ms. When no delay is found, an already posted refresh stays queued.
        if (0L < minDelay[0] && minDelay[0] < Long.MAX_VALUE) {
            Log.d(TAG, "update meets, final refresh in {}ms", minDelay[0]);
            AppExecutors.mainHandler().removeCallbacks(refreshRunnable);
            AppExecutors.mainHandler().postDelayed(refreshRunnable, minDelay[0]);
        }
    }

    /**
     * Decides whether a meet is shown. For a shown meet it sets the state: 1 for ongoing, 2 for
     * invited, 0 for reminding. It also lowers minDelay to the time of the meet's next change.
     * Checks run in order, and the first rule that matches returns.
     */
    private static boolean shouldDisplayMeet(@NonNull MeetWrapper meet, long now, @NonNull long[] minDelay) {
        // Ended and declined meets are hidden, and no refresh is scheduled for them.
        if (meet.isEnded()) {
            Log.d(TAG, "update meets, ignore meet({}), ended", meet);
            return false;
        }

        if (meet.isDeclined()) {
            Log.d(TAG, "update meets, ignore meet({}), declined", meet);
            return false;
        }

        if (meet.isStarted()) {
            // meet time reach
            if (meet.isDismissed()) {
                Log.d(TAG, "update meets, ignore meet({}), dismissed", meet);
                return false;
            }

            // joining ? ongoing : waiting
            if (meet.isInProgress() || LiveMeetManager.isCurrentMeet(meet.getSessionKey())) {
                Log.d(TAG, "update meets, show ongoing meet({})", meet);
                meet.setState(1);
                return true;
            } else {
                // A started meet with an invite stays shown until its scheduled end, when a
                // refresh is scheduled to hide it.
                if (meet.isInvited()) {
                    minDelay[0] = Math.min(minDelay[0], delayUntilInviteHidden(meet, now));
                    meet.setState(2);
                    return true;
                }

                // A started meet with no reminder is hidden, and no refresh is scheduled for it.
                if (!meet.hasReminder()) {
                    Log.d(TAG, "update meets, ignore meet({}), JBH without reached reminder", meet);
                    return false;
                }

                // A started meet whose reminder time has come is shown as ongoing.
                if (meet.getReminderTime() <= now) {
                    Log.d(TAG, "update meets, show ongoing JBH meet({})", meet);
                    meet.setState(1);
                    return true;
                }

                // If the reminder is still ahead, the meet is hidden and a refresh is scheduled
                // for the reminder time.
                minDelay[0] = Math.min(minDelay[0], delayUntilShown(meet, now));
                Log.d(TAG, "update meets, ignore meet({}), JBH without reached reminder", meet);
                return false;
            }
        }

        // From here the meet has not started. Once its scheduled end has passed, it is dropped.
        if (meet.getScheduledEndTime() <= now) {
            Log.d(TAG, "update meets, ignore meet({}), schedule time expired", meet);
            return false;
        }

        // An invite is shown before the start as well, until the scheduled end.
        if (meet.isInvited()) {
            minDelay[0] = Math.min(minDelay[0], delayUntilInviteHidden(meet, now));
            meet.setState(2);
            return true;
        }

        // The scheduled start has passed, but the meet has not started. It is shown as ongoing
        // only if it has a reminder and was not dismissed, and a refresh is scheduled for its
        // scheduled end.
        if (meet.getScheduledStartTime() <= now) {
            if (meet.isDismissed()) {
                Log.d(TAG, "update meets, ignore meet({}), dismissed", meet);
                return false;
            }

            if (!meet.hasReminder()) {
                Log.d(TAG, "update meets, ignore meet({}), schedule time up without reminder", meet);
                return false;
            }

            minDelay[0] = Math.min(minDelay[0], delayUntilOngoingHidden(meet, now));

            meet.setState(1);
            return true;
        }

        // Before the start with no reminder, the meet is hidden and a refresh is scheduled for the
        // scheduled start.
        if (!meet.hasReminder()) {
            minDelay[0] = Math.min(minDelay[0], delayUntilOngoingShown(meet, now));
            return false;
        }

        // If the reminder passed before the start, the meet is shown as reminding with a countdown
        // refresh. A reminder exactly equal to now takes the else branch, where delayUntilShown
        // gets duration 0 and returns Long.MAX_VALUE, so the meet is hidden and no refresh is
        // scheduled for it.
        if (meet.getReminderTime() < now) {
            minDelay[0] = Math.min(minDelay[0], delayUntilRemind(meet, now));
            meet.setState(0);
            return true;
        } else {
            minDelay[0] = Math.min(minDelay[0], delayUntilShown(meet, now));
            return false;
        }
    }

    /**
     * Waits until the time left before the start next reaches a whole hour, or a whole minute
     * within the last hour. For a start 8130000 ms away (2h15m30s), 8130000 % 3600000 = 930000. A
     * start 45000 ms away stays 45000. An exact whole hour gives 0, which becomes Long.MAX_VALUE.
     */
    private static long delayUntilRemind(@NonNull MeetWrapper meet, long now) {
        long duration = meet.getScheduledStartTime() - now;
        if (duration > DateUtils.HOUR_IN_MILLIS) { // larger than 1 hour
            duration = duration % DateUtils.HOUR_IN_MILLIS;
        } else if (duration > DateUtils.MINUTE_IN_MILLIS) { // larger than 1 minutes
            duration = duration % DateUtils.MINUTE_IN_MILLIS;
        }

        Log.d(TAG, "update meets, remind meet({}) will be refresh in {}ms", meet, duration);
        return (duration <= 0) ? Long.MAX_VALUE : duration;
    }

    /**
     * Waits until the scheduled start. A wait of zero or less becomes Long.MAX_VALUE, so
     * refreshDisplayedMeets ignores it.
     */
    private static long delayUntilOngoingShown(@NonNull MeetWrapper meet, long now) {
        long duration = meet.getScheduledStartTime() - now;
        Log.d(TAG, "update meets, ignore meet({}), will be shown ongoing in {}ms", meet, duration);
        return (duration <= 0) ? Long.MAX_VALUE : duration;
    }

    /**
     * Waits until the scheduled end, when an ongoing meet fails the end-time check.
     */
    private static long delayUntilOngoingHidden(@NonNull MeetWrapper meet, long now) {
        long duration = meet.getScheduledEndTime() - now;
        Log.d(TAG, "update meets, ongoing meet({}) will be hidden in {}ms", meet, duration);
        return (duration <= 0) ? Long.MAX_VALUE : duration;
    }

    /**
     * Same calculation as delayUntilOngoingHidden, used for invites shown until the scheduled end.
     */
    private static long delayUntilInviteHidden(@NonNull MeetWrapper meet, long now) {
        long duration = meet.getScheduledEndTime() - now;
        Log.d(TAG, "update meets, invite meet({}) will be hidden in {}ms", meet, duration);
        return (duration <= 0) ? Long.MAX_VALUE : duration;
    }

    /**
     * Waits until the reminder time, when a hidden meet can become shown.
     */
    private static long delayUntilShown(@NonNull MeetWrapper meet, long now) {
        long duration = meet.getReminderTime() - now;
        Log.d(TAG, "update meets, ignore meet({}), will be shown in {}ms", meet, duration);
        return (duration <= 0) ? Long.MAX_VALUE : duration;
    }

    /**
     * The timed refresh runs only while a view is attached; otherwise the scheduled rerun is
     * dropped.
     */
    private void refreshIfVisible() {
        if (view != null) {
            refreshDisplayedMeets();
        }
    }

    /**
     * Does nothing without a view, so callbacks that arrive after cleanup leave the view alone.
     */
    private void showProgress() {
        if (view != null) {
            view.showProgress();
        }
    }

    private void hideProgress() {
        if (view != null) {
            view.hideProgress();
        }
    }

    /**
     * Updates the unread count first, then passes copies of both sets in sorted order, so later
     * edits here do not change the lists the view received.
     */
    private void notifyListChanged() {
        if (view == null) {
            return;
        }

        updateUnreadCount();
        view.showItems(new ArrayList<>(chats), new ArrayList<>(visibleMeets));
    }

    /**
     * Sums unread counts over the chats currently held, so in meet mode inactive binders are not
     * counted.
     */
    private void updateUnreadCount() {
        if (view == null) {
            return;
        }
        int count = 0;
        for (ChatWrapper wrapper : chats) {
            count += wrapper.getUnreadCount();
        }
        view.setUnreadCount(count);
    }

    /**
     * The progress shown here is hidden by userBinderListener.onInit. subscribeMeets(null) starts
     * meet events into meetListener. Registration happens even when v is null.
     */
    @Override
    public void attachView(TimelineView v) {
        view = v;
        if (view != null) {
            view.showProgress();
        }

        Log.d(TAG, "retrieve UserBinder list...");
        coreSession.registerListener(userBinderListener);
        meetInteractor.subscribeMeets(null);
    }

    /**
     * Reads the current user from SessionManager on every call, not from state held here.
     */
    @Override
    public boolean isActive() {
        SessionManager sessionManager = SessionManager.getInstance();

        return sessionManager.getCurrentUser().isActive();
    }

    @Override
    public void release() {
        cleanup();
    }

    /**
     * Cancels the pending timed refresh first, then drops the view, unregisters the listener,
     * cleans up all three interactors and clears chat and meet state. lastRefreshTime=0 makes the
     * next visible call fetch again. searchResults, searchId and searchOffset are left as they
     * are.
     */
    @Override
    public void cleanup() {
        AppExecutors.mainHandler().removeCallbacks(refreshRunnable);

        view = null;
        coreSession.unregisterListener(userBinderListener);
        binderInteractor.cleanup();
        chats.clear();
        meetInteractor.cleanup();
        visibleMeets.clear();
        meetIdsByKey.clear();
        meetsById.clear();
        lastRefreshTime = 0L;
        globalSearchInteractor.cleanup();
    }

    /**
     * When newQuery is false, the query restarts: paging and results are cleared, the previous
     * request is cancelled, a new id is made and progress is shown. When newQuery is true, the
     * next page is requested with the existing params. Local matches are recomputed from chats on
     * every call.
     */
    @Override
    public void search(@NonNull String constraint, boolean newQuery) {
        if (globalSearchInteractor == null) {
            return;
        }
        final List<MeetBase> localChatItems = filterChats(constraint);
        if (!newQuery) {
            searchOffset = 0;
            searchResults.clear();
            globalSearchInteractor.cancel(searchId);
            searchId = UUID.randomUUID().toString();
            searchParams = new GlobalSearchInteractor.SearchRequest(searchId).addCategory("member");
            if (view != null) {
                view.showProgress();
            }
        }

        if (searchParams == null) {
            searchParams = new GlobalSearchInteractor.SearchRequest(searchId).addCategory("member");
        }
        // Requests pages of 20, starting at searchOffset.
        searchParams.setKeyword(constraint).setOffset(searchOffset).setLimit(20);
        globalSearchInteractor.search(searchParams, new Callback<GlobalSearchInteractor.SearchResponse>() {
            @Override
            public void onCompleted(GlobalSearchInteractor.SearchResponse searchResult) {
                if (searchResult != null) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    // The offset grows by the response's getCount() when results are present, and
                    // by 0 otherwise. For example, offset 20 with count 20 becomes 40.
                    searchOffset += (searchResult.getResults().size() == 0
                            ? searchResult.getResults().size() : searchResult.getCount());
                    List<GlobalSearchInteractor.SearchResult> searchBinders = searchResult.getResults();
                    // Drops remote hits whose binder id matches a local result, so one chat is not
                    // listed twice.
                    Iterator<GlobalSearchInteractor.SearchResult> searchResultIterator = searchBinders.iterator();
                    while (searchResultIterator.hasNext()) {
                        GlobalSearchInteractor.SearchResult result = searchResultIterator.next();
                        Iterator<MeetBase> iterator = localChatItems.iterator();
                        while (iterator.hasNext()) {
                            MeetBase localResuslt = iterator.next();
                            if (result.getBinderId().equals(localResuslt.userBinder.getBinderId())) {
                                searchResultIterator.remove();
                            }
                        }
                    }
                    List<MeetBase> searchChatItems = new ArrayList<>();
                    // The remaining hits are mapped to local chats and appended to searchResults
                    // for later filtering.
                    if (searchBinders.size() > 0) {
                        searchChatItems = toChatItems(searchBinders);
                        searchResults.addAll(searchChatItems);
                    }
                    if (view != null) {
                        // A continued page goes to showConversations; a restarted query goes to
                        // showFilteredConversations.
                        if (newQuery) {
                            view.showConversations(localChatItems, searchChatItems);
                        } else {
                            view.showFilteredConversations(localChatItems, searchChatItems);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A restarted query shows the error message, while a continued page only hides
                // progress.
                if (view != null) {
                    if (!newQuery) {
                        view.showError(message);
                    } else {
                        view.hideProgress();
                    }
                }
                Log.e(TAG, "errorCode==" + errorCode + ",message=" + message);
            }
        });
    }

    /**
     * Maps each remote hit to the first held ChatWrapper with the same binder id; hits with no
     * local chat are dropped. It builds a new UserBinder from the hit's object id to read
     * BinderInfo, then copies members and matched members onto the wrapper held in chats. Null or
     * empty input gives an empty list.
     */
    private List<MeetBase> toChatItems(List<GlobalSearchInteractor.SearchResult> searchBinders) {
        List<MeetBase> searchResult = new ArrayList<>();
        if (searchBinders != null && searchBinders.size() > 0) {
            for (GlobalSearchInteractor.SearchResult chatResult : searchBinders) {
                for (ChatWrapper localUserBindr : chats) {
                    if (chatResult.getBinderId().equals(localUserBindr.userBinder.getBinderId())) {
                        UserBinder binder = new UserBinder();
                        binder.setObjectId(chatResult.getObjectId());
                        binder.setSession(SdkFactory.getClient());
                        BinderInfo info = binder.getBinderInfo();
                        if (info != null) {
                            localUserBindr.setMembers(info.getMembers());
                            localUserBindr.setMatchedMembers(info.getMatchedMembers());
                        }
                        searchResult.add(localUserBindr);
                        break;
                    }
                }
            }
        }
        return searchResult;
    }

    /**
     * Matches a case-insensitive substring of the title, in the chats' sort order. Empty or null
     * titles never match, and an empty constraint matches every non-empty title.
     */
    private List<MeetBase> filterChats(@NonNull String constraint) {
        Iterator<ChatWrapper> iterator = chats.iterator();
        List<MeetBase> results = new ArrayList<MeetBase>();
        while (iterator.hasNext()) {
            MeetBase wrapper = iterator.next();
            String title = wrapper.getTitle();
            if (TextUtils.isEmpty(title) || !title.toLowerCase().contains(constraint.toLowerCase())) {
                continue;
            }
            results.add(wrapper);
        }
        return results;
    }

    /**
     * Filters again without a network request: local matches plus earlier remote hits that do not
     * match locally. It works on a copy, so searchResults stays whole for later keys.
     */
    @Override
    public void filterConversations(String key) {
        final List<MeetBase> localChatItems = filterChats(key);
        List<MeetBase> discardSearchItems = new ArrayList<>(searchResults);
        for (Iterator<MeetBase> searchResultIterator = discardSearchItems.iterator(); searchResultIterator.hasNext(); ) {
            MeetBase result = searchResultIterator.next();
            for (MeetBase localResult : localChatItems) {
                if (result.userBinder.getBinderId().equals(localResult.userBinder.getBinderId())) {
                    searchResultIterator.remove();
                }
            }
        }
        if (view != null) {
            view.showFilteredConversations(localChatItems, discardSearchItems);
        }
    }

    /**
     * Marks the chat as read and dismisses its notification. The dismiss runs right away and does
     * not wait for the callback.
     */
    @Override
    public void showChat(@NonNull ChatWrapper chatItem) {
        showProgress();
        final UserBinder binder = chatItem.getUserBinder();
        binderInteractor.markAsRead(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                Log.i(TAG, "Mark chat[id={}] as read successfully!", binder.getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Mark chat[id={}] as read failed!", binder.getBinderId());
            }
        });
        NotificationCenter.getInstance().dismissForMeet(binder.getBinderId());
    }

    /**
     * Accepts the meet; a recurring instance is accepted through its original meet. On success,
     * the display is rebuilt and R.string.Meeting_accepted goes to setFilterCount.
     */
    @Override
    public void showMeet(@NonNull MeetWrapper meetItem) {
        showProgress();
        final UserBinder meet = meetItem.getUserBinder();
        UserBinder realMeet = meet.isRecurringInstance() ? meet.getOriginalMeet() : meet;
        meetInteractor.acceptMeet(realMeet, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                refreshDisplayedMeets();
                if (view != null) {
                    view.setFilterCount(R.string.Meeting_accepted);
                }
                Log.i(TAG, "Accept meet[id={}] successfully!", meetItem.getUserBinder().getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Accept meet[id={}] failed!", meetItem.getUserBinder().getBinderId());
            }
        });
    }

    /**
     * Clears the favorite flag. Only the outcome is logged; chats is not changed here.
     */
    @Override
    public void removeChat(@NonNull ChatWrapper chatItem) {
        showProgress();
        final UserBinder binder = chatItem.getUserBinder();
        binderInteractor.setFavorite(binder, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                Log.i(TAG, "Unstar chat[id={}] successfully!", binder.getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Unstar chat[id={}] failed!", binder.getBinderId());
            }
        });
    }

    /**
     * The maps are not edited here. The rebuild on success reflects only changes already applied
     * to meetsById, for example by onObjectsRemoved.
     */
    @Override
    public void deleteMeet(@NonNull MeetWrapper meetItem) {
        if (view != null) {
            view.showProgress();
        }

        meetInteractor.deleteMeet(meetItem.getUserBinder(), new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder result) {
                if (view != null) {
                    view.hideProgress();
                }
                refreshDisplayedMeets();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Sets the favorite flag. Only the outcome is logged; chats is not changed here.
     */
    @Override
    public void updateChat(@NonNull ChatWrapper chatItem) {
        showProgress();
        final UserBinder binder = chatItem.getUserBinder();
        binderInteractor.setFavorite(binder, true, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                Log.i(TAG, "Star chat[id={}] successfully!", binder.getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Star chat[id={}] failed!", binder.getBinderId());
            }
        });
    }

    /**
     * Does nothing while a live meet is in progress. On success, updateMediaState gets true as its
     * first argument, and true as its second only when the current user hosts and the binder has
     * host video on.
     */
    @Override
    public void updateMeet(@NonNull MeetWrapper meetItem) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startMeet(), a meet in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        final UserBinder meet = meetItem.getUserBinder();
        LiveMeetManager.getInstance().startMeetFromBinder(meet, null, new LiveMeetManager.MeetCallback() {
            @Override
            public void onSuccess(String msg) {
                MeetImpl meetSession = new MeetImpl(meet);
                boolean isHost = meetSession.getHost().isMyself();
                LiveMeetManager.getInstance().updateMediaState(true, isHost && meet.isHostVideoOn());
                if (view != null) {
                    view.onMeetStarted(msg);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void showMeetInfo(@NonNull MeetWrapper meetItem) {
        showProgress();
        final UserBinder meet = meetItem.getUserBinder();
        UserBinder realMeet = meet.isRecurringInstance() ? meet.getOriginalMeet() : meet;
        meetInteractor.declineMeet(realMeet, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                refreshDisplayedMeets();
                if (view != null) {
                    view.setFilterCount(R.string.Meeting_declined);
                }
                Log.i(TAG, "Decline meet[id={}] successfully!", meetItem.getUserBinder().getBinderId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideProgress();
                Log.i(TAG, "Decline meet[id={}] failed!", meetItem.getUserBinder().getBinderId());
            }
        });
    }

    /**
     * Skipped while a meet is in progress or when the binder has no meet session key. On a status
     * change, updateMediaState gets (true, false). Host status events are ignored.
     */
    @Override
    public void joinMeet(@NonNull UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(TAG, "joinMeet meetId" + meet.getMeetSessionKey());
        if (TextUtils.isEmpty(meet.getMeetSessionKey())) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInstance().joinMeet(meet.getMeetSessionKey(), new LiveMeetManager.JoinCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onStatusChanged(String msg) {
                LiveMeetManager.getInstance().updateMediaState(true, false);
                if (view != null) {
                    view.onMeetStarted(msg);
                    view.hideProgress();
                }
            }

            @Override
            public void onHostStatus(LiveMeetManager.HostStatus status) {
            }
        }, null);
    }

    /**
     * Creates a reminder at newTimeInMillis. On success the rebuild can move the meet between
     * hidden and reminding, as decided by shouldDisplayMeet.
     */
    @Override
    public void updateMeetTime(@NonNull MeetWrapper meetItem, long newTimeInMillis) {
        if (view != null) {
            view.showProgress();
        }

        UserBinder meet = meetItem.getUserBinder();
        meetInteractor.createMeetReminder(meet, newTimeInMillis, new Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (view != null) {
                    view.hideProgress();
                }
                refreshDisplayedMeets();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Refused during a system phone call, with an info message and no progress shown. Otherwise it
     * joins an audio call, registers the returned session as active, and opens the meet with a
     * Bundle holding the peer user under "call_peer_user".
     */
    @Override
    public void updateConversation(@NonNull UserBinder binder) {
        if (UiUtils.isInSystemPhoneCall(AppContext.getContext())) {
            Log.w(TAG, "joinMeet: in system phone call, cannot start/join call");
            if (view != null) {
                view.showInfo(AppContext.getString(R.string.Unable_to_access_microphone));
            }
            return;
        }

        showProgress();
        final MeetImpl meet = new MeetImpl(binder);
        LiveMeetManager.getInstance().joinAudioCall(meet, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession result) {
                Log.i(TAG, "joinAudioCall: completed");
                CallSessionRegistry.getInstance().setActiveSession(result);

                hideProgress();
                Bundle data = new Bundle();
                data.putParcelable("call_peer_user", new UserImpl(binder.getPeerUser()));

                if (view != null) {
                    view.openMeet(meet, data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                hideProgress();
            }
        });
    }
}
