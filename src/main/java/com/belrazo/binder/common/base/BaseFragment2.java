package com.belrazo.binder.common.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The base of the app's fragments: keeps the root view that onCreateView inflates.
 */
public class BaseFragment2 extends Fragment {
    protected View mRootView;
}
