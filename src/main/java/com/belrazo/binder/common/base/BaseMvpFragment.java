package com.belrazo.binder.common.base;

/**
 * A fragment driven by a presenter: the subclass creates {@link #presenter} and attaches itself;
 * the presenter is detached and cleaned up when the view goes away.
 */
public class BaseMvpFragment<P extends Presenter> extends BaseFragment<P> {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    /** Asks for the runtime permissions of an action (by its request code) before it runs. */
    protected final com.belrazo.binder.framework.mvp.PermissionHelper mPermissionHelper =
            new com.belrazo.binder.framework.mvp.PermissionHelper(this);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /** The hosting activity while the fragment is added, else null. */
    public android.support.v4.app.FragmentActivity getActivityOrNull() {
        return isAdded() ? getActivity() : null;
    }
}
