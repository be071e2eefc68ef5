package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetMarker;

/**
 * Shows the float view of a running meet on top of the app's current screen while the meet
 * screen is left (the app sent to the background, or the meet screen closed), and goes back to
 * the meet screen (the last activity marked with MeetMarker) when asked to switch to full screen.
 */
public class MeetFloatViewManager implements Application.ActivityLifecycleCallbacks {
    private static MeetFloatViewManager instance;

    private Activity currentActivity;
    private android.view.View shifted; // the screen's own view, moved down under the float
    private Class<? extends Activity> meetActivityClass;
    private MeetFloatViewImpl floatView;
    private boolean enabled;
    private boolean reconnecting;

    private static Application application;

    /** Follows the process's application, as Foreground does. */
    public static synchronized MeetFloatViewManager getInstance() {
        if (instance == null || application != AppContext.getApplication()) {
            instance = new MeetFloatViewManager();
            application = AppContext.getApplication();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Shows the float view on the current screen (unless it is the meet screen); it also follows
     * the user to the next screens until switchToFullScreen.
     */
    public void showFloatView() {
        enabled = true;
        attach(currentActivity);
    }

    public void hideFloatView() {
        detach();
    }

    /**
     * True once the float view was asked for and the user has not gone back to the meet screen.
     */
    public boolean isFloatViewEnabled() {
        return enabled;
    }

    public boolean isFloating() {
        return floatView != null && floatView.getParent() != null;
    }

    public void showReconnecting() {
        setReconnecting(true);
    }

    public void hideReconnecting() {
        setReconnecting(false);
    }

    /**
     * Hides the float view and brings the meet screen back to the front.
     */
    public void switchToFullScreen() {
        enabled = false;
        detach();
        if (meetActivityClass != null) {
            Intent intent = new Intent(AppContext.getContext(), meetActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            AppContext.getContext().startActivity(intent);
        }
    }

    private void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
        if (floatView != null) {
            floatView.setReconnecting(reconnecting);
        }
    }

    private void attach(Activity activity) {
        if (!LiveMeetManager.isMeetInProgress()) {
            enabled = false; // the meet has ended: no float until another is left
        }
        if (!enabled || activity == null || isMeetActivity(activity)) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (floatView != null && floatView.getParent() == content) {
            return;
        }
        detach();
        floatView = new MeetFloatViewImpl(activity);
        floatView.setReconnecting(reconnecting);
        floatView.setOnClickListener(v -> switchToFullScreen());
        // a bar across the top of the screen, whose own view moves down under it: it covers none
        // of its controls
        int height = Math.round(40 * activity.getResources().getDisplayMetrics().density);
        shifted = content.getChildAt(0);
        if (shifted != null && shifted.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) shifted.getLayoutParams()).topMargin += height;
            shifted.requestLayout();
        } else {
            shifted = null;
        }
        content.addView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    private void detach() {
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            if (shifted != null) {
                ((ViewGroup.MarginLayoutParams) shifted.getLayoutParams()).topMargin -= floatView.getLayoutParams().height;
                shifted.requestLayout();
            }
        }
        shifted = null;
        floatView = null;
    }

    private static boolean isMeetActivity(Activity activity) {
        return activity.getClass().isAnnotationPresent(MeetMarker.class);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        if (isMeetActivity(activity)) {
            meetActivityClass = activity.getClass();
            detach();
            return;
        }
        for (Activity live : Foreground.getInstance().getLiveActivities()) {
            if (isMeetActivity(live) && live.isFinishing()) { // the meet screen was closed
                meetActivityClass = live.getClass();
                // the meet goes on with others: the float leads back to it
                enabled = LiveMeetManager.isMeetInProgress() && !LiveMeetManager.getInstance().allOthersLeft();
            }
        }
        attach(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            detach();
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
