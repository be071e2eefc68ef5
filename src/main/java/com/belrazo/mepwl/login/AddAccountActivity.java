package com.belrazo.mepwl.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.mepwl.R;

/**
 * The add-account page: logs in to one more portal while other accounts stay stored. The app
 * registers it under container id 23 and opens it for a timed-out account's domain.
 */
public class AddAccountActivity extends AppCompatActivity {
    private static int liveCount;

    /** Whether an add-account page is open. */
    public static boolean isActive() {
        return liveCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveCount++;
        setContentView(R.layout.wl_activity_add_account);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        liveCount--;
    }
}
