package com.belrazo.mepwl.launch;

import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import android.app.Activity;
import android.content.Context;

import com.belrazo.binder.ui.util.ActivityStack;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

/**
 * What a notification tap needs to know about the app's screens before it is handled.
 */
public class AppLaunchHelper {

    /** Logged out and no login page open: the app must be started to reach one. */
    public static boolean isOnboardingRequired(Context context) {
        return ActivityStack.getInstance().findActivity(OnBoardingActivity.class) == null;
    }

    /** The chat or meet that a notification names no longer exists. */
    public static void showNotFoundError(Activity activity) {
        FragmentLauncher.showToast(activity, R.string.This_page_doesnt_exist);
    }

    /** Neither main screen is open: the app must be started to reach one. */
    public static boolean isMainViewAbsent(Context context) {
        return ActivityStack.getInstance().findActivity(MainActivity.class) == null
                && ActivityStack.getInstance().findActivity(DashboardActivity.class) == null;
    }
}
