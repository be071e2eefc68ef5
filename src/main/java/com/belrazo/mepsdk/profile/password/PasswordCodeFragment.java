package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.interactor.AuthInteractor;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * The one-entry screens of the password flows: a title, the entry (a code sent to the user, or
 * a new password), an error line and a submit button that hands the trimmed entry on.
 */
abstract class PasswordCodeFragment extends Fragment {
    static final String ARG_ACCOUNT = "account";
    static final String ARG_DOMAIN = "domain";
    static final String ARG_IS_EMAIL = "is_email";

    protected final AuthInteractor auth = InteractorFactory.getInstance().makeLoginInteractor();
    protected EditText entry;
    private TextView error;
    /** An error that came before the view was made (a code request sent as the form opens). */
    private int pendingError;

    static Bundle args(String account, String domain, boolean isEmail) {
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putString(ARG_DOMAIN, domain);
        args.putBoolean(ARG_IS_EMAIL, isEmail);
        return args;
    }

    protected String account() {
        return getArguments().getString(ARG_ACCOUNT);
    }

    protected String domain() {
        return getArguments().getString(ARG_DOMAIN);
    }

    protected boolean isEmail() {
        return getArguments().getBoolean(ARG_IS_EMAIL);
    }

    protected abstract CharSequence title();

    protected abstract void onSubmit(String entry);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_password_code, container, false);
        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> getActivity().onBackPressed());
        ((TextView) view.findViewById(R.id.tv_password_code_title)).setText(title());
        entry = view.findViewById(R.id.et_password_code);
        error = view.findViewById(R.id.tv_password_code_error);
        if (pendingError != 0) {
            showError(pendingError);
        }
        view.findViewById(R.id.btn_password_code_submit).setOnClickListener(v -> {
            error.setVisibility(View.GONE);
            onSubmit(entry.getText().toString().trim());
        });
        return view;
    }

    protected void showError(@StringRes int message) {
        ProgressHelper.hide();
        pendingError = error == null ? message : 0;
        if (error == null) {
            return;
        }
        showError(getString(message));
    }

    /** A message with its arguments filled in; the view is made. */
    protected void showError(CharSequence message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    /** The code's address: the e-mail address, or null on the phone path. */
    protected String email() {
        return isEmail() ? account() : null;
    }

    protected String phoneNumber() {
        return isEmail() ? null : account();
    }
}
