/*
 * Builds its view from the arguments, each with a fallback. It ends the host activity with an OK
 * result as soon as the user taps the single Never row or picks a day in the calendar; either
 * choice is written into the same repeat object and sent back through finishWith.
 */
package com.belrazo.binder.core.repeat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Picks when a meet's repeat ends: never, or on a day picked in the calendar (at that day's end,
 * in the meet's zone), no earlier than the meet's start. Opened with the repeat under
 * "RepeatEntity", the start under "extra_schedule_meet_start_time" and the zone under
 * "extra_timezone"; the changed repeat goes back under "RepeatEntity".
 */
public class RepeatEndFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to a new repeat, the current time as start and the device's
        // zone.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        RepeatEntity arg = Parcels.unwrap(args.getParcelable("RepeatEntity"));
        final RepeatEntity repeat = arg != null ? arg : new RepeatEntity();
        long startTime = args.getLong("extra_schedule_meet_start_time", System.currentTimeMillis());
        TimeZone argZone = (TimeZone) args.getSerializable("extra_timezone");
        final TimeZone zone = argZone != null ? argZone : TimeZone.getDefault();

        View view = inflater.inflate(R.layout.mep_fragment_repeat_end, container, false);
        ListView list = view.findViewById(R.id.list_repeat_end);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.Never)}));
        // The list has one row, so any tap means Never and clears the end date.
        list.setOnItemClickListener((parent, row, position, id) -> {
            repeat.setEndType(RepeatEntity.END_NEVER);
            repeat.setEndDate(null);
            finishWith(repeat);
        });

        // The calendar opens on the current end date, else on the start, read in the meet's zone;
        // near midnight the day shown is the meet's day and not the device's.
        Calendar shown = Calendar.getInstance(zone);
        shown.setTimeInMillis(repeat.getEndDate() != null ? repeat.getEndDate().getTime() : startTime);
        DatePicker picker = view.findViewById(R.id.date_repeat_end);
        // Days before the start's day cannot be picked.
        picker.setMinDate(startTime);
        picker.init(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH),
                (datePicker, year, month, day) -> {
                    Calendar end = Calendar.getInstance(zone);
                    // Clearing drops the current time's milliseconds, so the end is exactly
                    // 23:59:59.000 of that day; DatePicker's zero-based month matches Calendar's.
                    end.clear();
                    end.set(year, month, day, 23, 59, 59);
                    repeat.setEndType(RepeatEntity.END_ON_DATE);
                    repeat.setEndDate(end.getTime());
                    finishWith(repeat);
                });
        return view;
    }

    private void finishWith(RepeatEntity repeat) {
        Activity activity = getActivity();
        // A detached fragment returns nothing.
        if (activity == null) return;
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("RepeatEntity", Parcels.wrap(repeat)));
        activity.finish();
    }
}
