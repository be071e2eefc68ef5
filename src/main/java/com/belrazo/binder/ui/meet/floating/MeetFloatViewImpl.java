package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * The small view that stands for a running meet over the app's other screens: it says that the
 * meet goes on, or that it is reconnecting, and a tap goes back to the meet.
 */
public class MeetFloatViewImpl extends FrameLayout {
    private final TextView label;

    public MeetFloatViewImpl(Context context) {
        super(context);
        setBackgroundResource(R.color.meet_float_background); // a plain placeholder: one solid bar
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setReconnecting(false);
    }

    public void setReconnecting(boolean reconnecting) {
        label.setText(reconnecting ? R.string.Reconnecting : R.string.Meet_In_Progress);
    }
}
