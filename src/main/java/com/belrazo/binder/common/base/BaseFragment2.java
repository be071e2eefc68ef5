package com.belrazo.binder.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The base of the app's fragments: keeps the root view that onCreateView inflates.
 */
public class BaseFragment2 extends Fragment implements com.belrazo.binder.ui.common.ConfirmDialog.OnButtonClickListener {
    protected View mRootView;

    /** The activity that hosts this fragment; null while the fragment is not attached. */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** The activity that hosts this fragment; null while the fragment is not attached. */
    public FragmentActivity getBaseActivity() {
        return getActivity();
    }

    private android.app.ProgressDialog progressDialog;

    /** Shows a spinner over the screen while work the screen waits for runs. */
    public void showProgress() {
        if (getActivity() == null) return;
        if (progressDialog == null) {
            progressDialog = new android.app.ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        progressDialog = null;
        super.onDestroyView();
    }

    /** Shows the dialog over this fragment under the tag; nothing while the fragment is not added. */
    public void showDialog(android.support.v4.app.DialogFragment dialog, String tag) {
        if (dialog != null && isAdded()) dialog.show(getChildFragmentManager(), tag);
    }

    /** A confirmation dialog's positive button; the base only closes the dialog. */
    @Override
    public void onClickPositive(com.belrazo.binder.ui.common.ConfirmDialog dialog) {
    }

    /** A confirmation dialog's negative button; the base only closes the dialog. */
    @Override
    public void onClickNegative(com.belrazo.binder.ui.common.ConfirmDialog dialog) {
    }
}
