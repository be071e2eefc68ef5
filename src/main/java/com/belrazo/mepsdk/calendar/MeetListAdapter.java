/*
 * Supplies RecyclerView rows for a date-ordered list of MeetListItem entries. An entry with a meet
 * becomes a meet row, and an entry without one becomes an empty placeholder row. Each
 * notifyDataSetChanged reaches a registered observer, which regroups the items by meet session
 * key, recomputes which meets may be restarted, and posts that list on the default EventBus. Bound
 * meet rows read the same list to decide their restart state. addAllItems and setItems never
 * notify, and addItem notifies only when asked, so the restart list reflects their changes only
 * after a later full notification such as sortAndNotify.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.DateUtils;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.vo.MeetListItem;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter for meet list
 */
public class MeetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "com.belrazo.mepsdk.calendar.l";

    /**
     * Rows in display order; sortAndNotify keeps them ordered by dateComparator.
     */
    private List<MeetListItem> items = new ArrayList<>();
    /**
     * Meet rows grouped by session key; it is rebuilt on each full data change before
     * canRestartMeet reads it.
     */
    private Map<String, List<MeetListItem>> itemsByKey = new HashMap<>();
    /**
     * Meets whose rows show the restart state; it is recomputed on every onChanged and posted to
     * subscribers.
     */
    private List<UserBinder> restartList = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    private Context context;

    /**
     * Fires on notifyDataSetChanged. Range notifications such as notifyItemInserted go to other
     * callbacks and leave the restart list unchanged.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshRestartList();
        }
    };

    public MeetListAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.itemClickListener = listener;
        registerAdapterDataObserver(dataObserver);
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Orders rows by the meet's start time, or by the row date when there is no meet. It returns
     * only the sign rather than the long difference, so the result fits an int; for example 5000
     * against 3000 gives 1.
     */
    private Comparator<MeetListItem> dateComparator = new Comparator<MeetListItem>() {
        @Override
        public int compare(MeetListItem lhs, MeetListItem rhs) {
            UserBinder lhsMeet = lhs.getMeet();
            UserBinder rhsMeet = rhs.getMeet();
            long lhsTimestamp = lhsMeet != null ? PermissionUtil.getStartTime(lhsMeet) : lhs.getDate().getTime();
            long rhsTimestamp = rhsMeet != null ? PermissionUtil.getStartTime(rhsMeet) : rhs.getDate().getTime();
            if (lhsTimestamp == rhsTimestamp)
                return 0;
            else return lhsTimestamp - rhsTimestamp > 0 ? 1 : -1;
        }
    };

    /**
     * A meet qualifies only when it is visible, has ended, is hosted by the current user and its
     * scheduled end is still ahead. After that, all rows sharing its session key decide whether it
     * is the latest ended occurrence.
     */
    private boolean canRestartMeet(UserBinder meet) {
        String sessionKey = meet.getMeetSessionKey();
        if (!PermissionUtil.isMeetHidden(meet) &&
                meet.isMeetEnded() && meet.getHost().isMyself() &&
                meet.getScheduledEndTime() > System.currentTimeMillis()) {
            Log.d(TAG, "isMeetCanRestart topic = {}", meet.getMeetTopic());

            boolean isSameDayStart = true;
            // When the meet started on a different day from its scheduled start, the scheduled
            // end's time of day is moved onto the actual start day. For example, a meet that
            // started yesterday and is scheduled to end at 17:00 is checked against yesterday at
            // 17:00, which has passed, so it is refused.
            if (!DateUtil.isSameDay(meet.getMeetStartTime(), meet.getScheduledStartTime())) {
                Log.d(TAG, "isMeetCanRestart meetStartTime = {}, scheduledStartTime = {}", DateUtil.formatTime(meet.getMeetStartTime()), DateUtil.formatTime(meet.getScheduledStartTime()));
                Calendar meetTime = Calendar.getInstance();
                meetTime.setTimeInMillis(meet.getMeetStartTime());
                Calendar scheduleTime = Calendar.getInstance();
                scheduleTime.setTimeInMillis(meet.getScheduledEndTime());
                scheduleTime.set(meetTime.get(Calendar.YEAR), meetTime.get(Calendar.MONTH), meetTime.get(Calendar.DAY_OF_MONTH));
                if (scheduleTime.getTimeInMillis() > System.currentTimeMillis()) {
                    isSameDayStart = false;
                } else {
                    Log.d(TAG, "isMeetCanRestart meet's schedule date is not today and meet is past the today's schedule end time");
                    return false;
                }
            }
            // refreshRestartList fills itemsByKey from the same rows before it calls this method,
            // so the meet's own key is present.
            List<MeetListItem> itemList = itemsByKey.get(sessionKey);
            // find if it's the last same session key
            List<MeetListItem> itemEndedList = new ArrayList<>();
            List<MeetListItem> itemInSameDayList = new ArrayList<>();
            for (MeetListItem item : itemList) {
                UserBinder binder = item.getMeet();
                if (binder == null)
                    continue;

                if (DateUtil.isSameDay(meet.getMeetStartTime(), binder.getScheduledStartTime())) {
                    itemInSameDayList.add(item);
                }
                // Any started occurrence in the session blocks restart, and so does a
                // not-yet-started one scheduled on the day this meet started.
                if (binder.isMeetStarted()) {
                    Log.d(TAG, "isMeetCanRestart meet ({}) is started ", binder.getMeetTopic());
                    return false;
                } else if (binder.isMeetEnded()) {
                    itemEndedList.add(item);
                } else {
                    if (DateUtil.isSameDay(meet.getMeetStartTime(), binder.getScheduledStartTime())) {
                        Log.d(TAG, "isMeetCanRestart meet ({}) is scheduled ", binder.getMeetTopic());
                        return false;
                    }
                }
            }

            if (!itemEndedList.isEmpty()) {
                // When the meet started on another day, at least one occurrence must be scheduled
                // on that day.
                if (!isSameDayStart && itemInSameDayList.isEmpty()) {
                    Log.d(TAG, "isMeetCanRestart no today's schedule time's meet ({})", meet.getMeetTopic());
                    return false;
                }
                // A same-day meet that ended before its scheduled start is refused.
                if (meet.getMeetEndTime() > 0 && (meet.getMeetEndTime() < meet.getScheduledStartTime()) && isSameDayStart) {
                    Log.d(TAG, "isMeetCanRestart meet ({}) is ended before schedule start time", meet.getMeetTopic());
                    return false;
                }
                // After sorting by start time, the last entry is the latest ended occurrence, and
                // only that meet gets the restart state.
                Collections.sort(itemEndedList, dateComparator);
                UserBinder binder = itemEndedList.get(itemEndedList.size() - 1).getMeet();
                if (meet.equals(binder)) {
                    Log.d(TAG, "isMeetCanRestart meet ({}) is the last ended meet and show restart", meet.getMeetTopic());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works in two passes: first it groups every meet row by session key, then it tests each meet
     * against its group. Rows without a meet are skipped in both passes.
     */
    private void refreshRestartList() {
        itemsByKey.clear();
        for (MeetListItem item : items) {
            UserBinder binder = item.getMeet();
            if (binder == null)
                continue;
            String sessionKey = binder.getMeetSessionKey();
            List<MeetListItem> list = itemsByKey.get(sessionKey);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(item);
            itemsByKey.put(sessionKey, list);
        }

        restartList.clear();
        for (MeetListItem item : items) {
            UserBinder binder = item.getMeet();
            if (binder == null)
                continue;

            if (canRestartMeet(binder)) {
                restartList.add(binder);
            }
        }

        // notify subscribers about the restartable meets
        EventBus.getDefault().post(new SubscribeEvent(restartList, 212));

        Log.d(TAG, "handlerItemsMap mRestartList = {}", restartList);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so a row's id changes when rows before it are added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows with no item or no meet use type 101 and the empty layout; meet rows use type 100.
        if (getItem(position) == null || getItem(position).getMeet() == null) {
            return 101;
        }

        return 100;
    }

    /**
     * Appends without sorting. With notify false, the rows and the restart list stay as they were
     * until a later notification.
     */
    public void addItem(MeetListItem item, boolean notify) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);

        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Among today's rows, meetless placeholders are removed and meets are counted. If none of
     * today's rows has a meet and the list is not empty, a fresh placeholder dated now is added
     * and the list is resorted. The loop stops at the first meet counted after a removal, so later
     * rows for today are not examined, and an empty list gets no placeholder.
     */
    public void ensureTodayHeader() {
        if (items != null) {
            Iterator<MeetListItem> iter = items.iterator();
            int todayCount = 0;
            boolean isRemoved = false;
            while (iter.hasNext()) {
                MeetListItem meetListItem = iter.next();
                // Days are compared by their formatDateKey strings, not by timestamps.
                if (!TextUtils.equals(DateUtils.formatDateKey(new Date().getTime()), DateUtils.formatDateKey(meetListItem.getDate().getTime()))) {
                    // meet is not in today
                    continue;
                }
                // it is in today
                if (meetListItem.getMeet() == null) {
                    iter.remove();
                    isRemoved = true;
                } else {
                    todayCount++;
                    if (isRemoved)
                        break;
                }
            }

            if (todayCount == 0 && !items.isEmpty()) {
                Date date = new Date();
                String key = DateUtils.formatDateKey(date.getTime());
                items.add(new MeetListItem(date, key, null));
                sortAndNotify();
            } else if (isRemoved) {
                // Only removals happened, so no sort is needed.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null for a position out of range or a null list instead of throwing.
     */
    public MeetListItem getItem(int position) {
        if (items != null) {
            if (position > -1 && position < items.size()) {
                return items.get(position);
            }
        }

        return null;
    }

    /**
     * Returns the first row whose date key equals d's, or else the first row dated later, or else
     * the last index. With rows on the 1st, 3rd and 5th, the 3rd gives 1, the 4th gives 2 and the
     * 6th gives 2; an empty list gives -1.
     */
    public int findPositionForDate(java.util.Date d) {
        if (items != null) {
            int position = -1;
            for (int i = 0; i < items.size(); ++i) {
                MeetListItem item = items.get(i);
                if (TextUtils.equals(DateUtils.formatDateKey(d.getTime()), DateUtils.formatDateKey(item.getDate().getTime()))) {
                    position = i;
                    break;
                } else if (item.getDate().getTime() > d.getTime()) {
                    position = i;
                    break;
                }
            }

            if (position == -1) {
                // put it to last
                position = items.size() - 1;
            }

            return position;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 100) {
            // The restart state comes from restartList as computed at the last full data change.
            MeetListItem item = items.get(position);
            ((MeetViewHolder) holder).bind(item, restartList.contains(item.getMeet()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 100) {
            View view = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item, parent, false);
            return new MeetViewHolder(context, view, itemClickListener);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item_empty, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    /**
     * Inserts at position without sorting or notifying; position must lie between 0 and the
     * current size, as List.addAll requires.
     */
    public void addAllItems(List<MeetListItem> items, int position) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(position, items);
    }

    public boolean containsMeet(UserBinder meet) {
        if (items != null && meet != null) {
            for (MeetListItem item : items) {
                UserBinder binder = item.getMeet();
                if (binder != null && meet.equals(binder)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInRestartList(UserBinder meet) {
        return restartList.contains(meet);
    }

    /**
     * Counts rows per date key while looking for the row whose meet equals the argument, and the
     * last match wins if several match. That row is removed, and its date key is returned only
     * when it was the only row on that date, so two rows on one date yield an empty string. A null
     * or absent meet also yields an empty string.
     */
    public String removeMeet(UserBinder meet, boolean notify) {
        if (meet == null)
            return "";
        String date = "";
        MeetListItem meetListItem = null;
        Map<String, Integer> mapDateKeyCount = new HashMap<>();
        if (items != null) {
            for (MeetListItem listItem : items) {
                Entity entity = listItem.getMeet();
                String dateKey = DateUtils.formatDateKey(listItem.getDate().getTime());
                int count = 0;
                if (mapDateKeyCount.containsKey(dateKey)) {
                    count = mapDateKeyCount.get(dateKey);
                }
                mapDateKeyCount.put(dateKey, count + 1);
                if (entity == null)
                    continue;

                if (entity.equals(meet)) {
                    meetListItem = listItem;
                }
            }

            if (meetListItem != null) {
                date = DateUtils.formatDateKey(meetListItem.getDate().getTime());
                if (mapDateKeyCount.get(date) > 1) {
                    date = "";
                }
                items.remove(meetListItem);
            }
        }

        if (notify) {
            notifyDataSetChanged();
        }

        return date;
    }

    /**
     * Keeps the given list object itself, so later changes to it show up here; no notification is
     * sent.
     */
    public void setItems(List<MeetListItem> items) {
        this.items = items;
    }

    /**
     * True when no row carries a meet, which includes an empty list.
     */
    public boolean hasNoMeets() {
        for (int i = 0; i < getItemCount(); ++i) {
            if (getItemViewType(i) != 100)
                continue;
            return false;
        }
        return true;
    }

    /**
     * Sorting happens before the notification, so the observer rebuilds the restart data from the
     * ordered list.
     */
    public void sortAndNotify() {
        Collections.sort(items, dateComparator);
        notifyDataSetChanged();
    }

    /**
     * Uses the same row search and date counting as removeMeet, but keeps the row and moves it to
     * the date key of the meet's start time. It returns the old date key only when the row was
     * alone on that date, and only notify true resorts the list.
     */
    public String updateMeetDate(UserBinder meet, boolean notify) {
        if (meet == null)
            return "";
        String date = "";
        MeetListItem meetListItem = null;
        Map<String, Integer> mapDateKeyCount = new HashMap<>();
        if (items != null) {
            for (MeetListItem listItem : items) {
                Entity entity = listItem.getMeet();
                String dateKey = DateUtils.formatDateKey(listItem.getDate().getTime());
                int count = 0;
                if (mapDateKeyCount.containsKey(dateKey)) {
                    count = mapDateKeyCount.get(dateKey);
                }
                mapDateKeyCount.put(dateKey, count + 1);
                if (entity == null)
                    continue;

                if (entity.equals(meet)) {
                    meetListItem = listItem;
                }
            }

            if (meetListItem != null) {
                date = DateUtils.formatDateKey(meetListItem.getDate().getTime());
                if (mapDateKeyCount.get(date) > 1) {
                    date = "";
                }
                // The start time is turned into a date key and parsed back, so the row's date
                // becomes whatever parseDateKey gives for that day's key rather than the exact
                // start time.
                String meetDateKey = DateUtils.formatDateKey(PermissionUtil.getStartTime(meet));
                meetListItem.setDate(DateUtils.parseDateKey(meetDateKey));
                meetListItem.setDateKey(meetDateKey);
            }
        }

        if (notify) {
            sortAndNotify();
        }

        return date;
    }
}
