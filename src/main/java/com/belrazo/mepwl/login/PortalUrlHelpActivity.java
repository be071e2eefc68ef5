/*
 * Hosts the flow for finding a portal URL. RetrievePortalUrlFragment is added on create and on
 * every new intent. Entering credentials adds a PasswordFragment, and when that fragment reports
 * portals, a YourPortalsFragment list is shown for the same email. Back from the retrieval screen
 * leaves for the meeting launcher or onboarding; back from the portal list pops to the retrieval
 * screen.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.common.feature.FeatureFlags;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.profile.password.PasswordFragment;
import com.belrazo.mepsdk.util.MeetLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal URL help activity contains these fragments:
 * {@link RetrievePortalUrlFragment} which is displayed by default
 * {@link YourPortalsFragment} which shows the portals found for an email
 * {@link PasswordFragment} which is shown after the credentials are entered
 */
public class PortalUrlHelpActivity extends BaseActivity implements PortalsNavigator {

    public static Intent createIntent(Context context) {
        return new Intent(context, PortalUrlHelpActivity.class);
    }

    /**
     * Enqueues one pop per back-stack entry counted at call time.
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fm.popBackStack();
        }
    }

    /**
     * Flag 0 keeps the entry named by tag, so that fragment ends up on top.
     */
    private void popBackStackToTag(String tag) {
        getSupportFragmentManager()
                .popBackStack(tag, 0);
    }

    /**
     * Does nothing if a portals fragment already exists. The list is copied into an ArrayList for
     * newInstance.
     */
    public void showPortals(String email, List<String> portals) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment portalsFragment = fm.findFragmentByTag("YourPortalsFragment");

        if (portalsFragment == null) {
            portalsFragment = YourPortalsFragment.newInstance(email, new ArrayList<>(portals));

            fm.beginTransaction()
                    .replace(R.id.fragment_container, portalsFragment, "YourPortalsFragment")
                    .addToBackStack("YourPortalsFragment")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment instanceof RetrievePortalUrlFragment) {
            // With multi-account enabled and stored accounts, the meeting launcher opens;
            // otherwise onboarding opens. The activity finishes either way.
            if (FeatureFlags.isMultiAccountEnabled() && SdkSession.hasAccounts()) {
                MeetLauncher.launch(this, null, true);
            } else {
                startActivity(OnBoardingActivity.createIntent(PortalUrlHelpActivity.this, null, null, null, true, false, null, null, false));
            }
            finish();
        } else if (fragment instanceof YourPortalsFragment) {
            // Pops back to the retrieval fragment's entry, which stays on the stack.
            popBackStackToTag(RetrievePortalUrlFragment.Companion.getTag());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_portal_url_help);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this);
        onTryAnotherPortal();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onTryAnotherPortal();
    }

    /**
     * Always adds a new retrieval fragment and back-stack entry. If one already exists, the back
     * stack is cleared first.
     */
    @Override
    public void onTryAnotherPortal() {
        FragmentManager fm = getSupportFragmentManager();

        fm.getBackStackEntryCount();
        RetrievePortalUrlFragment.Companion companion = RetrievePortalUrlFragment.Companion;

        String tag = companion.getTag();

        Fragment retrievePortalUrlFragment = fm.findFragmentByTag(tag);

        FragmentTransaction tx = fm.beginTransaction();

        if (retrievePortalUrlFragment != null) {
            clearBackStack();
        }
        tx.add(R.id.fragment_container, companion.newInstance(), tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void onCredentialsEntered(String portal, String email, boolean isPasswordReset) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = PasswordFragment.TAG;
        Fragment passwordFragment = fm.findFragmentByTag(tag);
        FragmentTransaction tx = fm.beginTransaction();
        // The old password fragment is removed in the same transaction as the add, so only one
        // fragment holds the tag.
        if (passwordFragment != null) {
            tx.remove(passwordFragment);
        }
        // Loaded portals are passed to showPortals with the email entered here.
        PasswordFragment.PortalsCallback portalsCallback = new PasswordFragment.PortalsCallback() {
            @Override
            public void onPortalsLoaded(List<String> portals) {
                showPortals(email, portals);
            }
        };
        passwordFragment = PasswordFragment.newInstance(portal, email, isPasswordReset, portalsCallback);

        tx.add(R.id.fragment_container, passwordFragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
