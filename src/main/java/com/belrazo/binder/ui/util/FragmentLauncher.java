package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.ContainerIds;
import android.os.Bundle;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Helpers for showing fragments and sizing their views.
 */
public class FragmentLauncher {

    /**
     * Converts dp to whole pixels for the context's display, rounding to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * An in-app notice of something that happened (a participant joined or left): shown longer
     * than a toast when sticky.
     */
    public static void showNotification(Context context, String message, boolean sticky) {
        Toast.makeText(context, message, sticky ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessageRes(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    /** Whether an app on the device answers the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** Closes the screen: finishes the activity that hosts it. */
    public static void close(android.app.Activity activity) {
        if (activity != null) activity.finish();
    }

    /**
     * Opens the fragment as a screen of its own, in the activity registered under the container
     * id (MXStackActivity when none is).
     */
    public static void showFragment(Context context, int containerId, String fragmentClass, Bundle args, String tag) {
        Intent intent = fragmentIntent(context, containerId, fragmentClass, args, tag);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showFragmentForResult(Activity activity, int requestCode, int containerId,
                                             String fragmentClass, Bundle args, String tag) {
        activity.startActivityForResult(fragmentIntent(activity, containerId, fragmentClass, args, tag), requestCode);
    }

    private static Intent fragmentIntent(Context context, int containerId, String fragmentClass, Bundle args, String tag) {
        Class<? extends Activity> host = ContainerIds.getActivityClass(containerId);
        return new Intent(context, host != null ? host : MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragmentClass)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_TAG, tag);
    }

    /** This device's id, sent with a login so that the server can trust the device. */
    public static String getDeviceInfo(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Shows the fragment (by class name, with its arguments) in a new screen of the container
     * activity (MXStackActivity when none is given), which reads the MXStackActivity extras.
     */
    public static void launch(Context context, Class<? extends Activity> container, String fragmentClass,
                              Bundle args, String tag) {
        if (context == null) return;
        Intent intent = fragmentIntent(context, container, fragmentClass, args, tag);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts the activity with the arguments as its extras; the container is not needed for an activity. */
    public static void launch(Context context, Class<? extends Activity> container,
                              Class<? extends Activity> activity, Bundle args) {
        if (context == null) return;
        Intent intent = new Intent(context, activity);
        if (args != null) intent.putExtras(args);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** As launch, with the screen's result going back to the fragment under the request code. */
    public static void launchForResult(Context context, android.support.v4.app.Fragment fragment, int requestCode,
                                       Class<? extends Activity> container, String fragmentClass, Bundle args) {
        if (context == null) return;
        fragment.startActivityForResult(fragmentIntent(context, container, fragmentClass, args, null), requestCode);
    }

    private static Intent fragmentIntent(Context context, Class<? extends Activity> container,
                                         String fragmentClass, Bundle args, String tag) {
        return new Intent(context, container != null ? container : MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragmentClass)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_TAG, tag);
    }

    /** Hides the soft keyboard from the activity's focused view. */
    public static void hideKeyboard(android.app.Activity activity) {
        if (activity == null) return;
        android.view.View focus = activity.getCurrentFocus();
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Shows the soft keyboard for the view. */
    public static void showSoftKeyboard(Context context, android.view.View view) {
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }

    /** Closes the screen with the result for the screen that opened it. */
    public static void finishWithResult(android.app.Activity activity, int resultCode, Intent data) {
        if (activity == null) return;
        activity.setResult(resultCode, data);
        activity.finish();
    }

    /** Opens the address in the app that views it. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        if (canHandleIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    /** Shows the view as a long toast. */
    public static void showCustomToast(Context context, android.view.View view) {
        android.widget.Toast toast = new android.widget.Toast(context);
        toast.setView(view);
        toast.setDuration(android.widget.Toast.LENGTH_LONG);
        toast.show();
    }

    /** As showFragmentForResult, with the screen's result going back to the fragment. */
    public static void showFragmentForResult(Activity activity, android.support.v4.app.Fragment fragment, int requestCode,
                                             int containerId, String fragmentClass, Bundle args) {
        fragment.startActivityForResult(fragmentIntent(activity, containerId, fragmentClass, args, null), requestCode);
    }

    public static void hideSoftKeyboard(android.app.Activity activity) {
        hideKeyboard(activity);
    }

    /** Opens the fragment as a screen of its own in the container's activity. */
    public static void launch(Context context, int containerId, String fragmentClass, Bundle args) {
        if (context == null) return;
        showFragment(context, containerId, fragmentClass, args, null);
    }

    public static void launchWithTag(Context context, int containerId, String fragmentClass, Bundle args, String tag) {
        if (context == null) return;
        showFragment(context, containerId, fragmentClass, args, tag);
    }

    public static void launchWithTag(Context context, Class<? extends Activity> container, String fragmentClass,
                                     Bundle args, String tag) {
        launch(context, container, fragmentClass, args, tag);
    }

    /** As launch, with the screen's result going back to the fragment under the request code. */
    public static void launchForResult(Context context, android.support.v4.app.Fragment fragment, int requestCode,
                                       int containerId, String fragmentClass, Bundle args, String tag) {
        if (context == null) return;
        fragment.startActivityForResult(fragmentIntent(context, containerId, fragmentClass, args, tag), requestCode);
    }
}
