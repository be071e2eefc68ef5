package com.belrazo.binder.ui.app;

import extras.sdk.state.AppStateListener;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.core.SdkFactory;
import android.databinding.ObservableField;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.ui.common.Foreground;

/**
 * Static access to the running application, for code that holds no Context of its own.
 */
public class AppContext {

    private static Application application;

    /**
     * The application of this process. No caller hands it in, so it is read from the process's
     * ActivityThread, which holds it from before Application.onCreate; it is read again when the
     * process's application has changed (a host that creates a new one), so none goes stale.
     */
    public static Application getApplication() {
        try {
            Application current = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (current != null) application = current;
        } catch (ReflectiveOperationException e) {
            if (application == null) throw new IllegalStateException("No application in this process", e);
        }
        return application;
    }

    public static Context getContext() {
        return getApplication();
    }

    public static Context getAppContext() {
        return getApplication();
    }

    /**
     * The start of this app's notification channel ids (callers append a suffix such as
     * "$meet"): the application's package name, so the ids are unique on the device.
     */
    public static String getNotificationChannelPrefix() {
        return getApplication().getPackageName();
    }

    public static String getString(int resId, Object... formatArgs) {
        if (formatArgs.length == 0) return getApplication().getString(resId);
        return getApplication().getString(resId, formatArgs);
    }

    public static String formatString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    /** A plural string resource for the count, formatted with the given arguments. */
    public static String getPluralString(int resId, int count, Object... args) {
        return getContext().getResources().getQuantityString(resId, count, args);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static String formatResString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** The activity that the user sees, or null. */
    public static Activity getCurrentActivity() {
        return Foreground.getInstance().getCurrentActivity();
    }

    private static final AppContext INSTANCE = new AppContext();

    private String appName;
    private Runnable sessionInitHandler;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /** The preference that records that the user is logged in; a logout turns it off. */
    public String getPrefKey() {
        return "key_pref_logged_in";
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** The app's step that runs when a session starts. */
    public Runnable getSessionInitHandler() {
        return sessionInitHandler;
    }

    public void setSessionInitHandler(Runnable handler) {
        this.sessionInitHandler = handler;
    }

    /** Where the server that the signed-in user's org is on serves its web pages. */
    public static class ServerConfig {
        public String getWebBaseUrl() {
            return "https://" + com.belrazo.core.BelrazoCore.getInstance().getOrgManager().getOrg().getOrgDomain();
        }

        /** The org's page of local dial-in numbers. */
        public String getLocalDialInUrl() {
            return getWebBaseUrl() + "/dialin";
        }
    }

    public static ServerConfig getServerConfig() {
        return new ServerConfig();
    }

    private ContainerIds.Launcher meetLauncher;
    private AppStateListener appStateListener;
    private final ObservableField<Integer> officeStatus = new ObservableField<>(0);

    /** Opens a meet's details (set by MepClientHelper.initialize). */
    public void setMeetLauncher(ContainerIds.Launcher launcher) {
        this.meetLauncher = launcher;
    }

    public ContainerIds.Launcher getMeetLauncher() {
        return meetLauncher;
    }

    /** Follows the app in and out of the foreground from now on. */
    public void setAppStateListener(AppStateListener listener) {
        if (appStateListener != null) {
            Foreground.getInstance().removeCallback(appStateListener);
        }
        appStateListener = listener;
        if (listener != null) {
            Foreground.getInstance().addCallback(listener);
        }
    }

    /** The org's office-hour status as last read. */
    public ObservableField<Integer> getOfficeStatus() {
        return officeStatus;
    }

    /** The signed-in user's id, or null. */
    public static String getCurrentUserId() {
        return SdkFactory.getClient().getUserObjectId();
    }

    public static int getDimensionPixelSize(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    /** The string resource formatted with the arguments (extra arguments are ignored). */
    public static String getFormattedString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public static android.graphics.drawable.Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    private final AppData appData = new AppData();

    /** The app's shared data (its repeat rule provider). */
    public AppData getAppData() {
        return appData;
    }
    /** The server of the portal that the app is set to (its base domain), as an https URL. */
    public String getServerUrl() {
        return com.belrazo.sdk.client.impl.ChatClientDelegateImpl.getInstance().getHttpsDomain();
    }
    /** The terms of service of the portal that the app is set to. */
    public java.net.URL getTermsOfServiceUrl() {
        try {
            return new java.net.URL(getServerUrl() + "/terms");
        } catch (java.net.MalformedURLException e) {
            return null;
        }
    }

    /** The channel of the app's push notifications (SessionTimeoutApplication creates it). */
    public String getNotificationChannelID() {
        return getString(com.belrazo.mepsdk.R.string.notification_channel_id);
    }

    /** Its high-priority twin, for incoming calls. */
    public String getHighPriorityNotificationChannelID() {
        return getNotificationChannelID() + "(HIGH)";
    }

    /** Who provides the running app: the app itself under its name, or "Belrazo SDK" when embedded. */
    public static class Provider {
        private final String name;

        Provider(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getProviderName() {
            return name;
        }
    }

    /** The running app's configuration. */
    public class AppConfig {
        public Provider getProvider() {
            return new Provider(getAppName());
        }
    }

    public AppConfig getAppConfig() {
        return new AppConfig();
    }

    public AppConfig getSdkConfig() {
        return getAppConfig();
    }

    /** Whether this process has its application, so the app's context can be used. */
    public static boolean isInitialized() {
        try {
            return getApplication() != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private com.belrazo.binder.model.entity.UserBinder currentBinder;
    private AppPlugin appPlugin;

    /** The binder on screen; null when none is. */
    public void setCurrentBinder(com.belrazo.binder.model.entity.UserBinder binder) {
        currentBinder = binder;
    }

    public com.belrazo.binder.model.entity.UserBinder getCurrentBinder() {
        return currentBinder;
    }

    /** What the embedding app plugs into the binder screens; null when it plugs nothing. */
    public AppPlugin getAppPlugin() {
        return appPlugin;
    }

    public void setAppPlugin(AppPlugin plugin) {
        appPlugin = plugin;
    }

    /** The folder where files are downloaded to. */
    public String getDownloadsPath() {
        java.io.File dir = getContext().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        return (dir != null ? dir : getContext().getFilesDir()).getPath();
    }

    private boolean annotationMode;

    /** A page is being annotated in some screen. */
    public void setAnnotationMode(boolean annotationMode) {
        this.annotationMode = annotationMode;
    }
}
