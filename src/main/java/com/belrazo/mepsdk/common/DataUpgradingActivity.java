/*
 * Blocking screen shown while session data is being upgraded. onCreate schedules a check one
 * second later. The main-thread handler re-posts that check every second while SessionManager
 * reports UPGRADING, and finishes the activity as soon as any other state is seen. Back presses
 * are swallowed, and pending checks are removed on destroy.
 */
package com.belrazo.mepsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.interactor.SessionInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

public class DataUpgradingActivity extends BaseActivity {

    /**
     * Only message code 100 is handled; it is the polling tick, repeated at 1000 ms intervals.
     */
    private Handler upgradeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (SessionManager.getInstance().getUpgradeState() == SessionInteractor.UpgradeState.UPGRADING) {
                    super.sendEmptyMessageDelayed(100, 1000);
                } else {
                    Log.i("DataUpgradingActivity", "handleMessage: upgrading done");
                    finish();
                }
            }
        }
    };

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DataUpgradingActivity.class);
        // A non-activity context has no task to start into, so NEW_TASK is needed for
        // startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_data_upgrading);

        upgradeHandler.sendEmptyMessageDelayed(100, 1000);
    }

    @Override
    protected void onDestroy() {
        // Dropping queued ticks keeps the handler from calling finish after the activity is gone.
        upgradeHandler.removeMessages(100);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }
}
