package lib.common.modules;

import android.content.Context;

/**
 * On-demand modules: a caller asks for a module by name and the app (the RequestHandler that
 * init registers) loads or installs it and reports an InstallStatus.
 */
public class ModuleInstaller {
    private static RequestHandler handler;

    public enum InstallStatus {
        INSTALLED, FAILED
    }

    public interface InstallCallback {
        void onResult(InstallStatus status);
    }

    public interface RequestHandler {
        void requestModuleInstall(String moduleName, InstallCallback callback);
    }

    /** Hands a request for a module to the registered handler; false when there is none. */
    public static boolean request(String moduleName, InstallCallback callback) {
        if (handler == null) return false;
        handler.requestModuleInstall(moduleName, callback);
        return true;
    }

    /** Registers the application as the handler of install requests when it is one. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        handler = app instanceof RequestHandler ? (RequestHandler) app : null;
    }
}
