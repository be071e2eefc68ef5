// Stand-in for the on-demand feature-module loader dynamic.module.loader.ModuleManager (an app-store
// delivery service, not obtainable): a module is one that the app has loaded (ModuleRegistry);
// this device installs nothing on demand: the installer hands each request to the app's handler
// (lib.common.modules.ModuleInstaller), which loads a module built into the app.
package dynamic.module.loader;

import com.belrazo.spi.module.Module;
import com.belrazo.spi.provider.Provider;

import extras.sdk.modules.ModuleRegistry;

public final class ModuleManager {
    private ModuleManager() {
    }

    public enum InstallState {
        INSTALLED, FAILED
    }

    public interface InstallListener {
        void onInstallStateUpdated(InstallState state);
    }

    public interface Installer {
        void installModule(String name, InstallListener listener);
    }

    /** The loaded module that the provider type creates, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Module> T getModule(Class<? extends Provider<T>> providerClass) {
        return (T) ModuleRegistry.getModule(providerClass);
    }

    public static Installer getInstaller() {
        return (name, listener) -> {
            if (!lib.common.modules.ModuleInstaller.request(name, status -> listener.onInstallStateUpdated(InstallState.valueOf(status.name())))) {
                listener.onInstallStateUpdated(InstallState.FAILED);
            }
        };
    }
}
