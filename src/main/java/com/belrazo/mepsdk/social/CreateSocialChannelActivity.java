/*
 * Shows the social channel screen with a close icon; its factory puts the binder id and a
 * from-chat flag into the intent.
 */
package com.belrazo.mepsdk.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.mepsdk.R;

/**
 * Starts a conversation with a client over a social channel (WeChat, WhatsApp), optionally for a
 * binder ("binder_id").
 */
public class CreateSocialChannelActivity extends BaseActivity {

    public static Intent newIntent(Context context, String binderId, boolean fromChat) {
        // The binderId may be null, and the screen then is for no particular binder.
        return new Intent(context, CreateSocialChannelActivity.class)
                .putExtra("binder_id", binderId)
                .putExtra("from_chat", fromChat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Social_Channel);
        toolbar.setNavigationIcon(R.drawable.ic_close_nav);
        // The close icon finishes the activity without a result.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
