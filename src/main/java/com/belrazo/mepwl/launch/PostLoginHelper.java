package com.belrazo.mepwl.launch;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepwl.invitation.BusinessCardActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

/**
 * What follows a login from the login page: the main window, over which the tasks queued for it
 * (a link, a shared file) run. The page's launch options are those it was opened with; a member's
 * card that they name (a business-card link opened signed out) opens over the main window, as the
 * link opens it signed in.
 */
public class PostLoginHelper {

    public static void start(Activity activity, Bundle launchOptions) {
        MepClientHelper.showMepWindow(activity);
        if (launchOptions != null && launchOptions.getString(OnBoardingActivity.EXTRA_MEMBER_ID) != null) {
            GroupMember member = new GroupMember(launchOptions.getString(OnBoardingActivity.EXTRA_GROUP_ID), launchOptions.getString(OnBoardingActivity.EXTRA_MEMBER_ID));
            activity.startActivity(BusinessCardActivity.createIntent(activity, launchOptions.getString(OnBoardingActivity.EXTRA_DOMAIN),
                    launchOptions.getString(OnBoardingActivity.EXTRA_TOKEN), member, launchOptions.getBoolean(OnBoardingActivity.EXTRA_FROM_LINK)));
        }
    }
}
