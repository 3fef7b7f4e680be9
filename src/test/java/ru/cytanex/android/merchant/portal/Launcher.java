package ru.cytanex.android.merchant.portal;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.keystore.AndroidKeyStoreProvider;

/**
 * The start: launches the app's LAUNCHER activity in its host (Robolectric) as Android does, with
 * the device's keystore stand-in installed, then plays the Dart side: sends each channel/method
 * given on the command line (no arguments) to the engine and prints each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * main hands its arguments to start through a system property because JUnitCore runs start
     * with no parameters inside the Robolectric runner. The JUnit result becomes the exit code: 0
     * on success, 1 on any failure, after each failure's trace is printed.
     */
    public static void main(String[] args) {
        // Joined with spaces and later split on whitespace, so a single call cannot contain a
        // space.
        System.setProperty("launcher.calls", String.join(" ", args));
        // Request.method runs only start, so the runner sets up the Android environment before any
        // Android class is used.
        org.junit.runner.Result result = new JUnitCore().run(Request.method(Launcher.class, "start"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // asSubclass throws ClassCastException if the launch activity is not a MainActivity, which
        // Answer.call requires.
        Class<? extends MainActivity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        System.out.println("started " + activity.getComponentName().flattenToShortString());
        // Tokens without a slash are skipped; "biometric_changes/get_token" splits into channel
        // and method, and the limit of 2 leaves any further slash in the method name.
        for (String call : System.getProperty("launcher.calls").trim().split("\\s+")) {
            if (call.contains("/")) {
                String[] parts = call.split("/", 2);
                // Arguments are always null, and a deferred answer prints its no-answer text.
                System.out.println(call + ": " + Answer.call(activity, parts[0], parts[1], null));
            }
        }
    }
}
