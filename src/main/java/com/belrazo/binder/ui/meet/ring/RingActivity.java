/*
 * Builds the ring screen in code from the extras that start() puts in: the meet's session key,
 * name, item id and object id. While the screen is alive, NotificationCenter holds its session key
 * as the active ring: it is set in onCreate and cleared in onDestroy. Both buttons act on a
 * UserBinder rebuilt from the item and binder ids, and each closes the screen right after sending
 * its request.
 */
package com.belrazo.binder.ui.meet.ring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.mepsdk.R;

/**
 * The incoming-call screen of a ringing meet (RingCallManager): the meet's topic, Accept joins
 * it, Decline declines it and stops the ringing. While it is up, pushes for the same meet post no
 * call notification.
 */
public class RingActivity extends AppCompatActivity {
    private static final String EXTRA_MEET_ID = "meet_id";
    private static final String EXTRA_TOPIC = "topic";
    private static final String EXTRA_ITEM_ID = "item_id";
    private static final String EXTRA_BINDER_ID = "binder_id";

    private String meetId;

    public static void start(Context context, UserBinder meet) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity;
        // RingCallManager passes the application context.
        Intent intent = new Intent(context, RingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_MEET_ID, meet.getMeetSessionKey()).putExtra(EXTRA_TOPIC, meet.getName())
                .putExtra(EXTRA_ITEM_ID, meet.getId()).putExtra(EXTRA_BINDER_ID, meet.getObjectId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetId = getIntent().getStringExtra(EXTRA_MEET_ID);
        // Set before the screen is built, so notification checks see this meet as ringing from the
        // start.
        NotificationCenter.getInstance().setActiveRingSessionKey(meetId);
        // The meet is rebuilt from the two ids alone; the topic shown comes from its own extra.
        UserBinder meet = new UserBinder(getIntent().getStringExtra(EXTRA_ITEM_ID), getIntent().getStringExtra(EXTRA_BINDER_ID));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView topic = new TextView(this);
        topic.setText(getIntent().getStringExtra(EXTRA_TOPIC));
        layout.addView(topic);
        Button accept = new Button(this);
        accept.setText(R.string.Accept);
        accept.setOnClickListener(v -> {
            // Passes a null callback, and the screen finishes without waiting for the join to
            // complete.
            LiveMeetManager.acceptToJoinCall(this, meet, null);
            finish();
        });
        layout.addView(accept);
        Button decline = new Button(this);
        decline.setText(R.string.Decline);
        decline.setOnClickListener(v -> {
            new MeetInteractor().declineMeetOccurrence(meet, null);
            finish();
        });
        layout.addView(decline);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the session key does not outlive the screen.
        NotificationCenter.getInstance().setActiveRingSessionKey(null);
        super.onDestroy();
    }
}
