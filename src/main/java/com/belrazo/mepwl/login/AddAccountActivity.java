package com.belrazo.mepwl.login;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.mepwl.R;

/**
 * The add-account page: logs in to one more portal while other accounts stay stored. The app
 * registers it under container id 23 and opens it for a timed-out account's domain.
 */
public class AddAccountActivity extends LoginHostActivity {
    private static int liveCount;

    /** Whether an add-account page is open on screen (left for another screen or Home, it is not). */
    public static boolean isActive() {
        return liveCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_add_account);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            AddAccountFragment page = AddAccountFragment.newInstance(intent.getStringExtra("domain"),
                    intent.getStringExtra("email"), intent.getStringExtra("phone"), intent.getBundleExtra("app_link"),
                    intent.getBundleExtra("meeting_link_bundle"), intent.getParcelableExtra("next_task_intent"),
                    intent.getBooleanExtra("pop_up_biometric_prompt", false), intent.getParcelableExtra("sso_option"),
                    intent.getStringExtra("org_id"), intent.getBooleanExtra("show_input_domain_page", false));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, page, LoginFragment.TAG).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        liveCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        liveCount--;
    }
}
