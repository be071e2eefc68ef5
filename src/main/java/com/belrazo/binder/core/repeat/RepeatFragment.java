/*
 * Shows the five frequencies as a single-choice list with the repeat's current one checked. A tap
 * writes the chosen frequency into the repeat and ends the host activity with it as the OK result.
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
import android.widget.ListView;

import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.RepeatUtils;

import org.parceler.Parcels;

import java.util.TimeZone;

/**
 * Picks how often a meet repeats: never, daily, weekly, monthly or yearly. Opened with the repeat
 * under "RepeatEntity", the meet's start under "startTime" and its zone under "extra_timezone";
 * the changed repeat goes back under "RepeatEntity".
 */
public class RepeatFragment extends Fragment {
    /**
     * A row's position is stored as the frequency type and compared with RepeatEntity.FREQ_WEEKLY,
     * so this order must follow those codes.
     */
    private static final int[] LABELS = {R.string.Never, R.string.Daily, R.string.Weekly, R.string.Monthly, R.string.Yearly};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        RepeatEntity arg = Parcels.unwrap(args.getParcelable("RepeatEntity"));
        final RepeatEntity repeat = arg != null ? arg : new RepeatEntity();
        // This screen reads the start under "startTime", not the key the end screen uses.
        final long startTime = args.getLong("startTime", System.currentTimeMillis());
        TimeZone argZone = (TimeZone) args.getSerializable("extra_timezone");
        final TimeZone zone = argZone != null ? argZone : TimeZone.getDefault();

        // The layout's root is cast, so it must be a ListView.
        ListView list = (ListView) inflater.inflate(R.layout.mep_fragment_reminder_offset, container, false);
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) labels[i] = getString(LABELS[i]);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, labels));
        list.setItemChecked(repeat.getFreqType(), true);
        list.setOnItemClickListener((parent, row, position, id) -> {
            Activity activity = getActivity();
            // A tap after detaching changes nothing.
            if (activity == null) return;
            // Tapping the already checked row returns the repeat unchanged, keeping its interval
            // and days.
            if (repeat.getFreqType() != position) {
                // Another frequency starts from the meet's start day, every one unit.
                repeat.setFreqType(position);
                repeat.setInterval(1);
                repeat.getByDays().clear();
                if (position == RepeatEntity.FREQ_WEEKLY) {
                    // Only weekly is handed the meet's zone and start, through RepeatUtils, after
                    // its days were emptied.
                    RepeatUtils.adjustRepeatForStartTime(zone, startTime, repeat);
                }
            }
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("RepeatEntity", Parcels.wrap(repeat)));
            activity.finish();
        });
        return list;
    }
}
