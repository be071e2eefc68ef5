/*
 * Keeps each tool's on or off choice in private SharedPreferences under "tool_" plus its type, and
 * a missing key counts as on. loadTools rebuilds all twelve items from those keys, while
 * onCreateView lists only the tools the mask allows, checks them from the saved values and writes
 * each tap straight back.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation toolbar's "more" screen: the user turns each tool on or off. The meet's tool
 * config ("extra_annotation_config", bit type + 1 per tool, -1 for all) limits which tools are
 * listed. The choice is kept, and the toolbar reads it through loadTools.
 */
public class AnnotationToolsFragment extends Fragment {
    private static final String PREFS = "annotation_tools";
    private static final int TOOL_COUNT = 12;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Every tool, each on unless the user turned it off. */
    public static List<AnnotationToolItem> loadTools(Context context) {
        List<AnnotationToolItem> tools = new ArrayList<>(TOOL_COUNT);
        for (int type = 0; type < TOOL_COUNT; type++) {
            // With a null context every tool is on, and no preferences are read.
            tools.add(new AnnotationToolItem(type, context == null || prefs(context).getBoolean("tool_" + type, true)));
        }
        return tools;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments or no key, the mask is -1 and every tool is listed.
        int mask = getArguments() == null ? -1 : getArguments().getInt("extra_annotation_config", -1);
        // The names are indexed by type, so the array needs at least TOOL_COUNT entries.
        String[] names = getResources().getStringArray(R.array.annotation_tool_names);
        final List<Integer> types = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int type = 0; type < TOOL_COUNT; type++) {
            // Tool type t uses bit t + 1, and bit 0 is never read. For example, mask 6 (binary
            // 110) lists types 0 and 1.
            if (mask == -1 || (mask & (1 << (type + 1))) != 0) {
                types.add(type);
                labels.add(names[type]);
            }
        }
        ListView list = new ListView(getContext());
        list.setId(R.id.annotation_tools_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, labels));
        List<AnnotationToolItem> saved = loadTools(getContext());
        for (int i = 0; i < types.size(); i++) {
            // List position i stands for types.get(i), while saved is indexed by type.
            list.setItemChecked(i, saved.get(types.get(i)).isEnabled());
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple-choice mode the list toggles the check before calling this listener,
                // so this is the new state.
                boolean on = ((ListView) parent).isItemChecked(position);
                // apply updates the in-memory preferences at once, so the next loadTools already
                // sees the change.
                prefs(getContext()).edit().putBoolean("tool_" + types.get(position), on).apply();
            }
        });
        return list;
    }
}
