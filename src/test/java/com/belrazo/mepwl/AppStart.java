package com.belrazo.mepwl;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command: runs the app in Robolectric from its manifest and prints what the
 * screen shows. With a link as the argument, a browser's VIEW intent for it is sent instead of the
 * launcher's: the first argument, or the app.link property (exec:java hands its exec.args to the
 * build's own steps too). Run by main (exec:java on the test class path), not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        String link = System.getProperty("app.link", "");
        Activity screen = AppLauncher.start(link.isEmpty() ? AppLauncher.launcherIntent() : AppLauncher.linkIntent(link));
        System.out.println(AppLauncher.screen(screen));
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("app.link", args[0]);
        }
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
