/*
 * Configures ACRA through one shared instance so each crash report is written as JSON.
 */
package com.belrazo.mepwl.acra;

import android.app.Application;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.data.StringFormat;

/**
 * Crash reporting (ACRA): a JSON report of each crash.
 */
public class AcraSetup {
    private static final AcraSetup INSTANCE = new AcraSetup();

    public static AcraSetup getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        CoreConfigurationBuilder builder = new CoreConfigurationBuilder(application)
                .setReportFormat(StringFormat.JSON);
        // Installs ACRA's crash handling for the app with this configuration; only crashes after
        // this call are reported.
        ACRA.init(application, builder);
    }
}
