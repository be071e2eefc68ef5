package com.belrazo.mepwl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.util.ActivityTaskQueue;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.SdkSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as a device would: the manifest's launcher (or the activity that
 * answers a VIEW intent for a link), then each activity that the app starts in turn; and reads what
 * the screen shows.
 */
public final class AppLauncher {
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private AppLauncher() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric gives each test a new Application in one process, while the app's activity
     * trackers (Foreground, ActivityTaskQueue) are made once and registered with the first: here
     * they forget the activities and tasks of earlier tests and follow this test's Application. The
     * privacy policies count as agreed to on an earlier start.
     */
    public static void followThisTestsApp() {
        CONTROLLERS.clear();
        PrefsUtils.put(app(), "already_agreed_policy", true);
        try {
            Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
            callbacks.setAccessible(true);
            List<?> registered = (List<?>) callbacks.get(app());
            Foreground foreground = Foreground.getInstance();
            foreground.getLiveActivities().clear();
            Field started = Foreground.class.getDeclaredField("started");
            started.setAccessible(true);
            started.setInt(foreground, 0);
            Field tasks = ActivityTaskQueue.class.getDeclaredField("tasks");
            tasks.setAccessible(true);
            ((List<?>) tasks.get(ActivityTaskQueue.getInstance())).clear();
            for (Application.ActivityLifecycleCallbacks tracker : new Application.ActivityLifecycleCallbacks[]{foreground, ActivityTaskQueue.getInstance()}) {
                if (!registered.contains(tracker)) {
                    app().registerActivityLifecycleCallbacks(tracker);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh backend with the user logged in on the portal (as a login leaves it), then the app
     * started from its launcher: the main screen.
     */
    public static Activity startLoggedIn(String domain, String email, String password) {
        SdkClient.reset();
        SdkSession.getClient();
        followThisTestsApp();
        SdkSession.setBaseDomain(domain, SdkSession.getClientId());
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
        return start(launcherIntent());
    }

    /** Signs in with the address and password, as the login form does; fails the test when they are refused. */
    public static void signsIn(String email, String password) {
        Result<Void> signIn = new Result<>();
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, signIn);
        signIn.ok();
    }

    /** The intent the home screen sends: the manifest's launcher. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return intent.setPackage(app().getPackageName());
    }

    /** The intent a browser sends for a link. */
    public static Intent linkIntent(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app().getPackageName());
    }

    /** Starts the activity that the manifest names for the intent, then follows what it starts. */
    public static Activity start(Intent intent) {
        Activity activity = launch(intent);
        return follow(activity);
    }

    /** Launches each activity started since, in turn; returns the last one launched. */
    public static Activity follow(Activity top) {
        for (int i = 0; i < 10; i++) {
            idle();
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) started.add(0, next);
            if (started.isEmpty()) {
                break;
            }
            for (Intent next : started) top = launch(next); // in the order started: Robolectric hands the last one first
            closeFinished();
        }
        closeFinished();
        idle();
        return top;
    }

    private static Activity launch(Intent intent) {
        Intent explicit = new Intent(intent);
        if (explicit.getComponent() == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity in the manifest answers " + intent);
            }
            explicit.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = Class.forName(explicit.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, explicit).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves the app from the activity (home button), then comes back to it unless it closed meanwhile. */
    public static void leaveAndComeBack(Activity activity, Runnable meanwhile) {
        ActivityController<? extends Activity> controller = CONTROLLERS.get(activity);
        controller.pause().stop();
        meanwhile.run();
        if (!activity.isFinishing()) controller.restart().resume();
    }

    /** As Android does, the activities that finished are stopped and destroyed. */
    private static void closeFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(CONTROLLERS.values())) {
            if (controller.get().isFinishing()) {
                CONTROLLERS.remove(controller.get());
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Closes each activity that the test started, so that none outlives it (as the app's task goes
     * away); those of earlier tests' Applications are only forgotten.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(CONTROLLERS.values())) {
            if (controller.get().getApplication() == app()) controller.pause().stop().destroy();
        }
        CONTROLLERS.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on screen (the last shown of those still showing), or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The activity's name and the texts it shows, then those of a dialog over it. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(activity.getClass().getSimpleName())
                .append(activity.isFinishing() ? ", finishing" : "").append("]\n");
        texts(activity.getWindow().getDecorView(), sb);
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }
}
