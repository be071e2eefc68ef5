package com.belrazo.binder.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrazo.binder.ui.common.ProgressHelper;

/**
 * The base of the app's fragments: keeps the root view that onCreateView inflates.
 */
public class BaseFragment2 extends Fragment {
    protected View mRootView;

    /** The activity that hosts this fragment; null while the fragment is not attached. */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** The activity that hosts this fragment; null while the fragment is not attached. */
    public FragmentActivity getBaseActivity() {
        return getActivity();
    }

    /** Shows the app's progress dialog over the hosting activity (a presenter's view does this). */
    public void showProgress() {
        if (getActivity() != null) ProgressHelper.show(getActivity());
    }

    public void hideProgress() {
        ProgressHelper.hide();
    }
}
