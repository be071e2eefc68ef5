/*
 * Shows the offered reminder offsets as a single-choice list and checks the row whose offset
 * equals the one passed in. On a tap it returns that row's offset to the hosting activity as its
 * result and finishes the activity. OFFSETS and LABELS are parallel arrays indexed by the same row
 * position, so they must keep the same length and order.
 */
package com.belrazo.mepsdk.flow.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.mepsdk.R;

/**
 * Picks how long before a meet its reminder comes. Opened with the current offset under
 * "remind_me_offset" (milliseconds, -1 for none); the pick goes back under the same key.
 */
public class ReminderOffsetFragment extends Fragment {
    public static final String TAG = ReminderOffsetFragment.class.getSimpleName();
    /**
     * One minute in milliseconds; for example 15 * MINUTE is 900000, the value stored for fifteen
     * minutes before.
     */
    static final long MINUTE = 60000L;
    /** The offsets offered, -1 being no reminder. */
    static final long[] OFFSETS = {-1, 0, 5 * MINUTE, 15 * MINUTE, 30 * MINUTE, 60 * MINUTE, 24 * 60 * MINUTE};
    private static final int[] LABELS = {R.string.None, R.string.At_time_of_meeting, R.string.x_minutes_before_5,
            R.string.x_minutes_before_15, R.string.x_minutes_before_30, R.string.x_hour_before_1, R.string.x_day_before_1};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_reminder_offset, container, false);
        ListView list = view.findViewById(R.id.list_offsets);
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) labels[i] = getString(LABELS[i]);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, labels));
        // Without arguments, or without the key, the current offset is -1, so the None row is
        // checked.
        long current = getArguments() == null ? -1 : getArguments().getLong("remind_me_offset", -1);
        for (int i = 0; i < OFFSETS.length; i++) {
            // An offset that matches no entry leaves every row unchecked. The seven offsets are
            // distinct, so at most one row is checked.
            if (OFFSETS[i] == current) list.setItemChecked(i, true);
        }
        list.setOnItemClickListener((parent, row, position, id) -> {
            Activity activity = getActivity();
            // The fragment may already be detached when the tap arrives, and then there is no
            // activity to return the pick to.
            if (activity == null) return;
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("remind_me_offset", OFFSETS[position]));
            activity.finish();
        });
        return view;
    }
}
