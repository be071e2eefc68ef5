/*
 * Shows the user's meets over a 30-day window that starts at the beginning of today, and reloads
 * the whole list whenever the meet subscription reports an addition, update or removal.
 * onViewCreated wires the adapter and the MeetInteractor before the first load, and onDestroyView
 * releases the interactor. Each load is stamped with a sequence number, and only the newest
 * request may fill the adapter. A tapped row carries its MeetListItem as the view tag, which
 * onClick uses to open the meet's details.
 */
package com.belrazo.mepsdk.calendar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderObjectInteractor2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.util.DateUtils;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.vo.MeetListItem;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.flow.meet.MeetDetailsFragment;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Meetings tab: the user's meets from today to 30 days ahead, listed by day (MeetListAdapter);
 * a tap opens the meet's details. The list follows the user's meets as they change.
 */
public class CalendarFragment extends BaseFragment2 implements View.OnClickListener, BinderObjectInteractor2.ObjectListener {
    /**
     * DAY_IN_MILLIS is a long, so the product is computed in long: 30 × 86,400,000 = 2,592,000,000
     * ms, which would overflow an int.
     */
    private static final long DAYS_AHEAD = 30 * android.text.format.DateUtils.DAY_IN_MILLIS;

    private MeetListAdapter adapter;
    private MeetInteractor meetInteractor;
    /**
     * Counts load() calls; a callback whose captured number no longer matches belongs to a
     * superseded load and is dropped.
     */
    private int loadSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_calendar, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.meet_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MeetListAdapter(getContext(), this);
        list.setAdapter(adapter);

        meetInteractor = new MeetInteractor();
        // This fragment is the listener, so each meet change that the subscription reports calls
        // load() again.
        meetInteractor.setObjectListener(this);
        meetInteractor.subscribeMeets(null);
        load();
    }

    /** Lists the meets anew: at the start, and whenever one of the user's meets is added, changed or removed. */
    private void load() {
        // The list is emptied before each request, so the old rows are gone while it runs, and an
        // error leaves the list empty.
        adapter.setItems(new ArrayList<MeetListItem>());
        final int seq = ++loadSeq;
        // Formatting now as a date key and parsing it back drops the time of day; for example, a
        // call at 15:40 yields today's 00:00, and the window ends 30 days later at 00:00.
        long today = DateUtils.parseDateKey(DateUtils.formatDateKey(System.currentTimeMillis())).getTime();
        meetInteractor.retrieveMeetList(today, today + DAYS_AHEAD, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> meets) {
                // Quick changes can start several loads; for example, load 3 finishing after load
                // 4 began returns here, so its rows do not mix into load 4's list.
                if (seq != loadSeq) {
                    return;
                }
                for (UserBinder meet : meets) {
                    // The same key round trip groups each meet under the start of the day on which
                    // it begins.
                    String key = DateUtils.formatDateKey(PermissionUtil.getStartTime(meet));
                    adapter.addItem(new MeetListItem(DateUtils.parseDateKey(key), key, meet), false);
                }
                // Rows are added one by one without sorting, then sorted and shown together; the
                // today header is ensured only after the sort.
                adapter.sortAndNotify();
                adapter.ensureTodayHeader();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("CalendarFragment", "retrieveMeetList: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onObjectsAdded(List<UserBinder> meets) {
        load();
    }

    @Override
    public void onObjectsUpdated(List<UserBinder> meets) {
        load();
    }

    @Override
    public void onObjectsRemoved(List<UserBinder> meets) {
        load();
    }

    @Override
    public void onClick(View view) {
        // bind set the row's tag to its MeetListItem, which is how the click finds its meet.
        showDetails(getHostActivity(), ((MeetListItem) view.getTag()).getMeet());
    }

    /** The meet's details, in handler mode: Start, Join, Accept and Decline act on the meet there. */
    public static void showDetails(android.app.Activity host, UserBinder binder) {
        UserBinderVO meet = new UserBinderVO();
        // Copies the binder into a UserBinderVO so that Parceler can wrap it for the fragment
        // arguments.
        meet.copyFrom(binder);
        Bundle args = new Bundle();
        args.putBoolean("arg_handler", true);
        args.putParcelable("arg_meet_from_calendar", Parcels.wrap(meet));
        FragmentLauncher.showFragment(host, ContainerIds.getContainerId(8),
                MeetDetailsFragment.class.getName(), args, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // meetInteractor is set only in onViewCreated, so it is still null if the view goes away
        // before that runs.
        if (meetInteractor != null) {
            meetInteractor.cleanup();
        }
    }
}
