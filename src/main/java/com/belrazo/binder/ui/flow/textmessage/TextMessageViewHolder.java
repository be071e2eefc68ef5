package com.belrazo.binder.ui.flow.textmessage;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.ui.flow.BinderDetailView;
import com.belrazo.binder.ui.util.ChatItemUtils;
import com.belrazo.mepsdk.R;

/**
 * The details row of a text message: its text, rich text when it has some. Bot buttons in the
 * message report to the ButtonListener, toggles to the ToggleListener.
 */
public class TextMessageViewHolder extends BinderDetailView<Message2> {

    /** A bot button of the message was tapped; its tags carry action, conversation, text, value. */
    public interface ButtonListener {
        void onButtonClick(View v);
    }

    public interface ToggleListener {
        void onToggleChanged(CompoundButton toggle, boolean isChecked);
    }

    private final ButtonListener buttonListener;
    private final ToggleListener toggleListener;
    private final TextView contentView;

    public TextMessageViewHolder(Context context, View itemView, ButtonListener buttonListener, ToggleListener toggleListener,
                                 OnItemActionListener itemListener, View.OnLongClickListener longClickListener) {
        super(context, itemView, itemListener);
        this.buttonListener = buttonListener;
        this.toggleListener = toggleListener;
        contentView = itemView.findViewById(R.id.text_message_content);
        if (longClickListener != null) {
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    /** The screen that hears the row's edits. */
    public void setFlowListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void bindData(int row) {
        super.bindData(row);
        refreshContent();
    }

    /** Draws the message's text again, as it is now. */
    public void refreshContent() {
        contentView.setText(mData == null ? "" : ChatItemUtils.getCopyText(mData));
    }
}
