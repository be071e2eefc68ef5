/*
 * verify points the SDK at the portal first and then starts the link, so the link runs against
 * that domain with the app's client id and this device's info. One callback serves both kinds of
 * link, and it hides the progress indicator before it does anything else, so neither outcome
 * leaves the indicator on screen. On success the listener is told first, then the main window
 * opens and the hosting activity finishes.
 */
package com.belrazo.mepwl.login;

import android.app.Activity;

import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.config.ClientIdProvider;
import com.belrazo.mepwl.launch.PostLoginHelper;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Logs in with the account just set up (type 100: e-mail, 300: phone number) while a progress
 * indicator shows, and then opens the main window. A login that wants a second factor (2087) is
 * handed back to the listener with the user's addresses.
 */
public class VerifyDialog {

    public interface Listener {
        void onVerified();

        void onVerifyFailed(String user, String twoFactor, int type);
    }

    private final Activity activity;

    public VerifyDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only type 300 takes the phone-number link; any other value, 100 included, takes the e-mail
     * link. The listener must be non-null, because both outcomes call it without a check.
     */
    public void verify(String domain, String user, String password, int type, Listener listener) {
        ProgressHelper.show(activity);
        SdkSession.setBaseDomain(domain, ClientIdProvider.getClientId());
        ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                ProgressHelper.hide();
                listener.onVerified();
                PostLoginHelper.start(activity, null);
                activity.finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ProgressHelper.hide();
                // Only error 2087 reaches the listener, with the server's message passed on as the
                // twoFactor argument. Any other error shows the finish dialog instead, and the
                // listener is not told.
                if (errorCode == 2087) {
                    listener.onVerifyFailed(user, errorMessage, type);
                } else {
                    UiUtils.showFinishDialog(activity, null);
                }
            }
        };
        String clientId = activity.getString(R.string.moxo_client_id);
        String device = FragmentLauncher.getDeviceInfo(activity);
        if (type == 300) {
            MepClientHelper.startLinkWithPhoneNumber(user, password, clientId, device, false, null, null, callback);
        } else {
            MepClientHelper.startLinkWithEmail(user, password, clientId, device, false, null, null, callback);
        }
    }
}
