package com.belrazo.binder.framework.mvp;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.common.base.Presenter;

/**
 * A fragment driven by the presenter it keeps in mPresenter, with a helper for the runtime
 * permissions that its pickers ask for.
 */
public class MvpFragment<P extends Presenter> extends BaseFragment2 {
    protected P mPresenter;
    protected final PermissionHelper mPermissionHelper = new PermissionHelper(this);
}
