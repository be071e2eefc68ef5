package com.belrazo.mepsdk.internal.landing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.mepsdk.R;

/**
 * The main window of a signed-in user.
 */
public class MainActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return newIntent(context, MainActivity.class);
    }

    protected static Intent newIntent(Context context, Class<? extends MainActivity> window) {
        Intent intent = new Intent(context, window);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleRes());
    }

    protected int getTitleRes() {
        return R.string.Conversations;
    }
}
