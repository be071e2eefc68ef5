package com.belrazo.binder.ui.util;

import android.media.AudioManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.belrazo.mepsdk.R;

/**
 * Small screen and theme helpers.
 */
public class UiUtils {

    /**
     * True when the context's configuration is in night (dark) mode.
     */
    public static boolean isDarkMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * True on a large screen (sw600dp and up).
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The screen's width and height in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The DateUtils flag for the user's 12/24-hour clock setting.
     */
    public static int getDateFlags(Context context) {
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    /** True when the activity is gone or going: null, finishing or destroyed. */
    public static boolean isActivityFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True in a process of the app other than its main one (named after the package). */
    public static boolean isSecondaryProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return !context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    public static boolean isIsolatedProcess(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Process.isIsolated();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "No internet connection"; onClose runs when the alert closes. */
    public static void showNetworkError(Activity activity, Runnable onClose) {
        showClosingAlert(activity, R.string.No_Internet_Connection, R.string.Please_try_again_once_you_have_a_network_connection, onClose);
    }

    /** "Something went wrong"; onClose runs when the alert closes. */
    public static void showFinishDialog(Activity activity, Runnable onClose) {
        showClosingAlert(activity, R.string.Something_went_wrong, 0, onClose);
    }

    private static void showClosingAlert(Activity activity, int title, int message, final Runnable onClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton(R.string.OK, null)
                .setOnDismissListener(dialog -> {
                    if (onClose != null) {
                        onClose.run();
                    }
                });
        if (message != 0) {
            builder.setMessage(message);
        }
        builder.show();
    }

    public static AlertDialog showAlertDialog(Context context, int title, int message, int positive,
                                              DialogInterface.OnClickListener positiveListener, int negative,
                                              DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setCancelable(cancelable);
        if (negative != 0) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.show();
    }

    /**
     * True when the device is online. Offline, it tells the user so, with a Retry button that runs
     * retry; the caller then sends nothing.
     */
    public static boolean checkNetwork(Context context, Runnable retry) {
        if (isNetworkAvailable(context)) return true;
        new AlertDialog.Builder(context)
                .setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Retry, (dialog, which) -> retry.run())
                .show();
        return false;
    }

    /** Hides the soft keyboard that a view of the window holds. */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The app's version name; the fallback when the package can't be read. */
    public static String getVersionName(Context context, String fallback) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /** The app's version code; the fallback when the package can't be read. */
    public static int getVersionCode(Context context, int fallback) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Whether the current portal pays online, so that its subscription status is checked. */
    public static boolean isBillingCheckEnabled(Context context) {
        return com.belrazo.core.BelrazoCore.getInstance().getOrgManager().getCurrentOrg().isOnlineBilling();
    }

    /** A whole domain name (acme.example.com) rather than a bare site name (acme). */
    public static boolean isFullDomain(String domain) {
        return domain != null && domain.contains(".");
    }

    /** True when the text holds the pattern, ignoring case; an empty pattern matches any text. */
    public static boolean matchesText(String text, String pattern) {
        if (pattern == null || pattern.isEmpty()) return true;
        return text != null && text.toLowerCase().contains(pattern.toLowerCase());
    }

    /** A due time as a to-do row shows it. */
    public static String formatDueDate(long timeMillis) {
        return DateUtil.formatDate(timeMillis);
    }

    /** Whether a file may be shared into the meet's chat: the org allows file sharing in meets. */
    public static boolean isAllowedFileType(com.belrazo.sdk.chat.model.ChatContent content) {
        return com.belrazo.core.BelrazoCore.getInstance().getOrgManager().getOrg().isAllowMeetingFileSharing();
    }

    /** An alert with the server's message, or with the error code when there is none. */
    public static void showError(Context context, int errorCode, String errorMessage) {
        String message = errorMessage == null || errorMessage.isEmpty()
                ? context.getString(com.belrazo.mepsdk.R.string.Meet_error_code, errorCode) : errorMessage;
        MXAlertDialog.showAlert(context, message, null);
    }

    /** Whether the device is in a phone call. */
    public static boolean isInPhoneCall(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getMode() == AudioManager.MODE_IN_CALL;
    }

    /** Shows a date picker over the fragment's screen under the tag. */
    public static void showDatePicker(android.support.v4.app.Fragment fragment,
                                      com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker, String tag) {
        if (fragment.getActivity() != null) picker.show(fragment.getActivity().getFragmentManager(), tag);
    }

    /** Shows a time picker over the fragment's screen under the tag. */
    public static void showTimePicker(android.support.v4.app.Fragment fragment,
                                      com.wdullaer.materialdatetimepicker.time.TimePickerDialog picker, String tag) {
        if (fragment.getActivity() != null) picker.show(fragment.getActivity().getFragmentManager(), tag);
    }

    /** Removes every child view of the layout; a null layout is left alone. */
    public static void clearLayout(android.view.ViewGroup layout) {
        if (layout != null) {
            layout.removeAllViews();
        }
    }

    /** Whether the device is in a phone call of its own (the audio mode says so). */
    public static boolean isInSystemPhoneCall(Context context) {
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getMode() == android.media.AudioManager.MODE_IN_CALL;
    }

    /** The "something went wrong, retrying may help" alert; listener (may be null) hears OK. */
    public static void showErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        DialogUtils.showErrorDialog(context, listener);
    }

    /** The plain "something went wrong" alert; listener (may be null) hears OK. */
    public static void showDefaultErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(R.string.Something_went_wrong).setPositiveButton(R.string.OK, listener).show();
    }

    private static boolean capturing;

    /** Whether the camera app is up for a capture this app started (the app is then in the background on purpose). */
    public static void setCapturing(boolean isCapturing, Context context) {
        capturing = isCapturing;
    }

    public static boolean isCapturing() {
        return capturing;
    }

    public static boolean canHandleIntent(Context context, android.content.Intent intent) {
        return FragmentLauncher.canHandleIntent(context, intent);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Asks before files are uploaded into the binder (its folder, when given); the listener runs
     * on yes. Without asking it runs at once.
     */
    public static void confirmUpload(Context context, boolean ask, com.belrazo.binder.model.entity.UserBinder binder,
                                     com.belrazo.binder.model.entity.Folder folder, DialogInterface.OnClickListener listener) {
        if (!ask) {
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(com.belrazo.mepsdk.R.string.Upload_to_this_conversation)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
