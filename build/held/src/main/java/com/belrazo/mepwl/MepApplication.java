package com.belrazo.mepwl;

import com.belrazo.util.Log;

/**
 * The app's Application (named in the manifest). Its modules are all built into the app, so each
 * is available and none is installed on demand.
 */
public class MepApplication extends SessionTimeoutApplication {

    @Override
    protected boolean isModuleAvailable(String s) {
        return true;
    }

    @Override
    protected void startModuleInstall(String s) {
        Log.w("MepApplication", "startModuleInstall: no module to install, {}", s);
    }
}
