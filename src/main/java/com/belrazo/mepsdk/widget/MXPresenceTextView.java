package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.mepsdk.R;

/**
 * A user's presence as text: the user's own status text, else the label of the status.
 */
public class MXPresenceTextView extends AppCompatTextView {

    public MXPresenceTextView(Context context) {
        super(context);
    }

    public MXPresenceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** status: 300 invisible, 400 busy (out of office), any other available. */
    public void setPresence(int status, String text) {
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        } else if (status == 300) {
            setText(R.string.Presence_Invisible);
        } else if (status == 400) {
            setText(R.string.mep_Presence_Busy);
        } else {
            setText(R.string.mep_Presence_Available);
        }
    }
}
