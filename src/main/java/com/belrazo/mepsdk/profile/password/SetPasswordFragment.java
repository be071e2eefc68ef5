/*
 * The new-password step of forgot-password. It reuses the one-entry form as a masked password
 * field and fetches the portal's password rule every time the fragment starts. On submit, an empty
 * entry and, once the rule has arrived, a rule failure are shown on the error line without calling
 * the server. Otherwise the password is reset with the stored code, and true or false goes to the
 * host.
 */
package com.belrazo.mepsdk.profile.password;

import android.text.InputType;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.isdk.data.PasswordRules;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.R;

/**
 * The new password of a forgot-password flow, set with the reset code that was checked; it must
 * meet the portal's password rule, which the error line tells, as sign-up does. The result
 * (success or not) goes to the host.
 */
public class SetPasswordFragment extends PasswordCodeFragment {
    /**
     * Stored in the same arguments Bundle that args() builds, beside the account, domain and
     * is_email.
     */
    private static final String ARG_CODE = "code";

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private ResultCallback resultCallback;
    private PasswordRules rules;

    public static SetPasswordFragment newInstance(String account, String domain, String code, boolean isEmail,
                                                  boolean fromLink, ResultCallback callback) {
        SetPasswordFragment fragment = new SetPasswordFragment();
        fragment.setArguments(args(account, domain, isEmail));
        // getArguments returns the Bundle set on the line above, so the code is added to it.
        fragment.getArguments().putString(ARG_CODE, code);
        fragment.resultCallback = callback;
        return fragment;
    }

    @Override
    protected CharSequence title() {
        return getString(R.string.Enter_a_new_password);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because entry exists only after onCreateView; both this and the rule
        // fetch run again each time the fragment starts.
        entry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        auth.getPasswordRule(domain(), new Callback<JsonResponseData>() {
            @Override
            public void onCompleted(JsonResponseData rule) {
                // Until this arrives, rules is null and onSubmit checks only for an empty entry.
                rules = PasswordRules.from(rule);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @Override
    protected void onSubmit(String password) {
        // The base form trims the entry, so a password of only spaces counts as empty here.
        if (password.isEmpty()) {
            showError(R.string.Required_field);
            return;
        }
        if (rules != null && !rules.isValid(password)) {
            // The CharSequence overload shows a formatted message; a rule with minimum length 8
            // fills 8 into the Password_rule string.
            showError(getString(R.string.Password_rule, rules.getMinLength()));
            return;
        }
        ProgressHelper.show(getActivity());
        // The phone flag is passed as the inverse of is_email.
        auth.resetPasswordWithCode(domain(), account(), !isEmail(), getArguments().getString(ARG_CODE), password, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                ProgressHelper.hide();
                if (resultCallback != null) {
                    resultCallback.onResult(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // No error line here: the host gets false and decides what to show.
                ProgressHelper.hide();
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
            }
        });
    }
}
