package com.belrazo.binder.common.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belrazo.binder.ui.app.BroadcastActions;

/**
 * The base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity implements com.belrazo.binder.ui.common.ConfirmDialog.OnButtonClickListener {
    /** The root of the content, where the activity keeps one (snackbars attach to it). */
    protected View mRootView;

    /** A page that may take Back for itself: true when it did. */
    public interface BackPressHandler {
        boolean handleBackPressed();
    }

    /** Shows a spinner over the activity while work it waits for runs (see BaseView). */
    public void showProgress() {
        com.belrazo.binder.ui.common.ProgressHelper.show(this);
    }

    public void hideProgress() {
        com.belrazo.binder.ui.common.ProgressHelper.release(this);
    }
    /** The status bar's colour for this activity; 0 keeps the theme's. */
    protected int getTargetStatusBarColor() {
        return 0;
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getTargetStatusBarColor() != 0) {
            getWindow().setStatusBarColor(getTargetStatusBarColor());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userActive(this);
    }

    /** Each touch or key of the user's tells the app the user is active: it pushes back the session timeout. */
    public static void userActive(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BroadcastActions.USER_ACTIVE));
    }

    /** Shows the dialog over this activity under the tag. */
    public void showDialog(android.support.v4.app.DialogFragment dialog, String tag) {
        if (dialog != null && !isFinishing()) dialog.show(getSupportFragmentManager(), tag);
    }

    /** A confirmation dialog's positive button; the base only closes the dialog. */
    @Override
    public void onClickPositive(com.belrazo.binder.ui.common.ConfirmDialog dialog) {
    }

    /** A confirmation dialog's negative button; the base only closes the dialog. */
    @Override
    public void onClickNegative(com.belrazo.binder.ui.common.ConfirmDialog dialog) {
    }

    /** A screen that handles the actions of the activity's toolbar and add menu. */
    public interface ActionListener {
        void onToolbarAction(View.OnClickListener listener, int actionId, View view, android.os.Bundle args);
    }
}
