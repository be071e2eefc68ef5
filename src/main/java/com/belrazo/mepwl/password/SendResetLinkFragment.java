/*
 * newInstance keeps the domain in the arguments, and onViewCreated wires the toolbar and the
 * Continue button. onContinue reads accountEdit, which is set only in onViewCreated, so it runs
 * only once the view exists. It checks the input and hands it to the host activity, which must be
 * a ForgotPasswordView or the tap does nothing.
 */
package com.belrazo.mepwl.password;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.mepwl.R;

/**
 * The first screen of the forgot-password flow: the user's email address or phone number, which
 * the host takes to the reset form. An address with an "@" is an email address, anything else a
 * phone number.
 */
public class SendResetLinkFragment extends BaseFragment2 {
    private EditText accountEdit;

    public static SendResetLinkFragment newInstance(String domain) {
        SendResetLinkFragment fragment = new SendResetLinkFragment();
        Bundle args = new Bundle();
        args.putString("domain", domain);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_reset_link, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_send_reset_link);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        accountEdit = view.findViewById(R.id.et_send_reset_link_account);
        view.findViewById(R.id.btn_send_reset_link_continue).setOnClickListener(v -> onContinue());
    }

    private void onContinue() {
        // The input is trimmed, so text of only spaces counts as empty. Empty input marks the
        // field with an error and stays on this screen.
        String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            accountEdit.setError(getString(R.string.Required_field));
            return;
        }
        if (getActivity() instanceof ForgotPasswordView) {
            String domain = getArguments() != null ? getArguments().getString("domain") : null;
            ((ForgotPasswordView) getActivity()).showResetForm(account, domain, account.contains("@"), true);
        }
    }
}
