/*
 * Lists region-style zone ids in sorted order, labels each with its GMT offset at the given start
 * time (now if the extra is absent), and returns the tapped zone. zones and the adapter's names
 * are filled in the same loop, so one list position indexes both.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Picks a meet's time zone among the regional zones, each shown with its offset at the meet's
 * start (extra "startTime"); the pick goes back as a TimeZoneHolder under "data".
 */
public class TimeZoneActivity extends BaseActivity {
    private final List<TimeZoneHolder> zones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_fragment_simple_list);
        // The offset is taken at this instant because daylight saving makes it differ over the
        // year.
        long at = getIntent().getLongExtra("startTime", System.currentTimeMillis());
        String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            // Keeps ids such as America/New_York; drops ids without a slash, such as UTC, and the
            // Etc/ and SystemV/ families.
            if (!id.contains("/") || id.startsWith("Etc/") || id.startsWith("SystemV/")) continue;
            TimeZoneHolder zone = new TimeZoneHolder(id);
            zones.add(zone);
            names.add(zone.getDisplayName(at));
        }
        ListView list = findViewById(R.id.list_items);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // TimeZoneHolder is Serializable, so it goes back as a Serializable extra.
            setResult(RESULT_OK, new Intent().putExtra("data", zones.get(position)));
            finish();
        });
    }
}
