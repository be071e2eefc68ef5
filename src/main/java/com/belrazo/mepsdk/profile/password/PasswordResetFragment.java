/*
 * The code step of forgot-password. The host calls startVerification to send a reset code by
 * e-mail or SMS. If that send fails, a generic error appears; when the view does not exist yet,
 * the base form keeps the error and shows it once the view is made. A submitted code is verified
 * over the same channel. On success the portal's org is fetched by domain, and the org (null if
 * the fetch fails), the code and the member are passed to the host's route callback. A rejected
 * code shows the incorrect-code error.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.mepsdk.R;

/**
 * The forgot-password form: a reset code is sent to the user's e-mail address or phone number,
 * and the code entered is checked; the member it belongs to (null when the address has no
 * account on the portal) and the code then go to the host's route.
 */
public class PasswordResetFragment extends PasswordCodeFragment {
    public static final String TAG = "PasswordResetFragment";
    /**
     * Passed as the action argument of both resend calls.
     */
    private static final int ACTION_RESET_PASSWORD = 2;

    public interface RouteCallback {
        void onRoute(OrgEntity org, String code, GroupMember member);
    }

    private RouteCallback routeCallback;

    /**
     * The e-mail address is stored as the account, with is_email true.
     */
    public static PasswordResetFragment newInstanceForEmail(String email, String domain, String qrToken, RouteCallback callback) {
        return newInstance(email, domain, true, callback);
    }

    /**
     * The phone number is stored as the account, with is_email false, so verification goes by SMS.
     */
    public static PasswordResetFragment newInstanceForPhone(String phone, String domain, String qrToken, RouteCallback callback) {
        return newInstance(phone, domain, false, callback);
    }

    private static PasswordResetFragment newInstance(String account, String domain, boolean isEmail, RouteCallback callback) {
        PasswordResetFragment fragment = new PasswordResetFragment();
        fragment.setArguments(args(account, domain, isEmail));
        fragment.routeCallback = callback;
        return fragment;
    }

    @Override
    protected CharSequence title() {
        return getString(R.string.Enter_the_code_sent_to, account());
    }

    /** Sends the reset code to the account's address. */
    public void startVerification() {
        // Success shows nothing, and the form simply waits for the code.
        Callback<Void> sent = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // startVerification can run before onCreateView; showError(int) then stores the
                // message in pendingError, and onCreateView shows it.
                showError(R.string.Something_went_wrong);
            }
        };
        // The channel follows is_email, and onSubmit branches the same way, so the code is checked
        // where it was sent.
        if (isEmail()) {
            auth.resendLocalEmailCode(domain(), null, account(), null, ACTION_RESET_PASSWORD, sent);
        } else {
            auth.resendLocalVerificationCodeSms(domain(), null, account(), null, ACTION_RESET_PASSWORD, sent);
        }
    }

    private void route(OrgEntity org, String code, GroupMember member) {
        // Hides the progress shown when the code was submitted, before control passes to the host.
        ProgressHelper.hide();
        if (routeCallback != null) {
            routeCallback.onRoute(org, code, member);
        }
    }

    @Override
    protected void onSubmit(final String code) {
        ProgressHelper.show(getActivity());
        Callback<GroupMember> verified = new Callback<GroupMember>() {
            @Override
            public void onCompleted(GroupMember member) {
                // The portal's own org decides the route (its client self sign-up), whichever org is current.
                com.belrazo.core.BelrazoCore.getInstance().getOrgManager().fetchOrg(domain(), new Callback<OrgEntity>() {
                    @Override
                    public void onCompleted(OrgEntity org) {
                        route(org, code, member);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // A failed org fetch still routes, with a null org, so a verified code and
                        // member still reach the host.
                        route(null, code, member);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Every verification error gives this one message, whatever its code.
                showError(R.string.Incorrect_verification_code_Please_try_again);
            }
        };
        if (isEmail()) {
            auth.verifyLocalEmailCode(domain(), null, account(), code, verified);
        } else {
            auth.verifyLocalSmsCode(domain(), null, account(), code, verified);
        }
    }
}
