/*
 * Shows how many participants were picked, above the topic field, and reports the topic's validity
 * to the listener on every text change. Only the size of the participant list is kept in the
 * arguments, not the contacts themselves.
 */
package com.belrazo.mepsdk.newconversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;

import java.util.List;

/**
 * The last step of a new group conversation: its topic. The title typed so far comes in as the
 * "data" argument; the listener hears whether the title is valid (not blank) as it changes.
 */
public class TopicFragment extends Fragment implements TopicView {
    public static final String TAG = TopicFragment.class.getName();

    private EditText topicField;
    private TopicActionListener listener;

    public static TopicFragment newInstance(List<ContactInfo> participants) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putInt("participant_count", participants.size());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the argument newInstance writes; the plural string gets the count both to
        // choose its form and to fill it in.
        int count = getArguments().getInt("participant_count");
        ((TextView) view.findViewById(R.id.tv_participants)).setText(
                getResources().getQuantityString(R.plurals.x_participants, count, count));
        topicField = view.findViewById(R.id.et_topic);
        // The watcher is added before setText below, so the starting text already reports its
        // validity to a listener set by then.
        topicField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    // Blank means nothing left after trim: "  " gives false, " Q3 " gives true.
                    listener.onValidChanged(editable.toString().trim().length() > 0);
                }
            }
        });
        // getString falls back to an empty string when no "data" argument is present.
        topicField.setText(getArguments().getString("data", ""));
    }

    @Override
    public String getTitle() {
        // Empty before the view exists; otherwise the text as typed, untrimmed.
        return topicField == null ? "" : topicField.getText().toString();
    }

    @Override
    public void setActionListener(TopicActionListener listener) {
        // A listener set after the view is made hears only later changes, not the starting
        // validity.
        this.listener = listener;
    }
}
