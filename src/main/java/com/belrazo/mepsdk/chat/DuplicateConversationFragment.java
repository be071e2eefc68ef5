/*
 * Form fragment for naming a copy of a conversation. It reads the source binder from its
 * arguments, pre-fills the topic field from the binder's name, and tells a TopicActionListener, as
 * the user types, whether the trimmed topic is non-empty. getTitle returns the raw, untrimmed
 * field text, so it needs initViews to have run.
 */
package com.belrazo.mepsdk.chat;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.newconversation.TopicView;

import org.parceler.Parcels;

/**
 * Duplicate conversation form fragment.
 */
public class DuplicateConversationFragment extends BaseFragment implements TopicView {
    public static final String TAG = DuplicateConversationFragment.class.getName();

    private TextInputLayout topicLayout;
    private EditText topicField;
    private TopicActionListener listener;
    private UserBinder binder;

    @Override
    public String getTitle() {
        return topicField.getText().toString();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.setContentView(R.layout.fragment_duplicate_conversation);
        topicLayout = (TextInputLayout) findViewById(R.id.input_topic);
        topicField = (EditText) findViewById(R.id.et_topic);
        topicField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Valid means at least one non-space character: "  " trims to empty and sends false,
            // "a " sends true. The setText below also fires this watcher, so a listener that is
            // already set hears about the default topic.
            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    listener.onValidChanged(editable.toString().trim().length() > 0);
                }
            }
        });

        // Moving the selection to the end makes typing append to the pre-filled name.
        if (binder != null) {
            String name = PermissionUtil.getBinderName(binder);
            String defaultTopic = getString(R.string.Copy_of, name);
            topicField.setText(defaultTopic);
            topicField.setSelection(defaultTopic.length());
        }
    }

    @Override
    public void setActionListener(TopicActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments carry a parcel under "user_binder"; anything that is not a UserBinderVO
            // leaves binder null and the topic blank.
            Object param = Parcels.unwrap(getArguments().getParcelable("user_binder"));
            if (param instanceof UserBinderVO) {
                binder = ((UserBinderVO) param).toUserBinder();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
