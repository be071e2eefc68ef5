/*
 * Second step of the portal lookup. The base form shows "Enter the code sent to" with the account.
 * The submitted code goes, with the domain and either the e-mail address or the phone number (the
 * other one null), to look up the portals. The returned list goes to the host's callback. Any
 * failure shows the incorrect-code error, which also hides the progress.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.mepsdk.R;

import java.util.List;

/**
 * The code that the portal-URL help sent to an e-mail address or phone number: with it the
 * portals that the address belongs to are looked up and handed to the host.
 */
public class PasswordFragment extends PasswordCodeFragment {
    public static final String TAG = "PasswordFragment";

    public interface PortalsCallback {
        void onPortalsLoaded(List<String> portals);
    }

    private PortalsCallback portalsCallback;

    public static PasswordFragment newInstance(String portal, String account, boolean isPhoneNumber, PortalsCallback callback) {
        PasswordFragment fragment = new PasswordFragment();
        // args takes an is-email flag, so the phone flag is inverted: isPhoneNumber true stores
        // is_email false, which makes email() null and phoneNumber() the account. The portal is
        // stored as the domain.
        fragment.setArguments(args(account, portal, !isPhoneNumber));
        // The callback is kept in a field, not in the arguments Bundle.
        fragment.portalsCallback = callback;
        return fragment;
    }

    @Override
    protected CharSequence title() {
        return getString(R.string.Enter_the_code_sent_to, account());
    }

    @Override
    protected void onSubmit(String code) {
        ProgressHelper.show(getActivity());
        auth.lookUpOrgsByEmailOrPhone(domain(), email(), phoneNumber(), code, null, new Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> portals) {
                ProgressHelper.hide();
                // With no callback set, the looked-up portals are dropped after the progress
                // hides.
                if (portalsCallback != null) {
                    portalsCallback.onPortalsLoaded(portals);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // showError(int) also hides the progress shown at the start of onSubmit.
                showError(R.string.Incorrect_verification_code_Please_try_again);
            }
        });
    }
}
