/*
 * Holds one participant row's name and status views. It fills them from a participant entry: the
 * name, plus a status line that joins a role with the audio state.
 */
package com.belrazo.binder.ui.meet.participant;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.mepsdk.R;

/** One row of the participant list: the participant's name and audio state. */
public class ParticipantItem extends RecyclerView.ViewHolder {
    final TextView name;
    final TextView status;

    ParticipantItem(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.participant_name);
        status = itemView.findViewById(R.id.participant_status);
    }

    void bind(CoBrowseTab user) {
        // The placeholder entry is matched by identity and shows an empty name.
        name.setText(user == Participants.PLACEHOLDER ? "" : user.getName());
        // 0 means no role. Host is checked first, so a participant who is both host and presenter
        // shows only the Host text.
        int text = 0;
        if (user.isHost()) {
            text = R.string.Host;
        } else if (user.isPresenter()) {
            text = R.string.Presenter;
        }
        StringBuilder line = new StringBuilder(text == 0 ? "" : itemView.getContext().getString(text));
        if (user.isVoipJoined() || user.isTelephonyJoined()) {
            // When the participant has joined by both VoIP and phone, the VoIP mute state wins.
            boolean muted = user.isVoipJoined() ? user.isVoipMuted() : user.isTelephonyMuted();
            // The dot separator is added only after a role. A host muted on VoIP gets the Host and
            // Muted texts joined by the dot, while a muted plain participant gets Muted alone.
            if (line.length() > 0) {
                line.append(" · ");
            }
            line.append(itemView.getContext().getString(muted ? R.string.Muted : R.string.Unmuted));
        }
        // With no role and no audio joined, the status line is empty.
        status.setText(line);
    }
}
