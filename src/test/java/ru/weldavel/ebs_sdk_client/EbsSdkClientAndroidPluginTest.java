/*
 * Tests the ebs_sdk_client channel of MainActivity end to end. requestVerification starts
 * EbsRequestVerificationActivity, which starts the verification app for a result, possibly after
 * asking for EbsApi.PERMISSION__VERIFICATION; the helpers here build that activity from the
 * started intent, let a step play the app, then deliver its result back to MainActivity, after
 * which the deferred Answer holds the outcome. Other tests cover the install check, the store
 * link, a repeated request, the permission flow and a call on an engine with no activity.
 */
package ru.weldavel.ebs_sdk_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import ebs.sdk.adapter.internal.util.EbsHelper;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;
import ru.cytanex.android.merchant.portal.Answer;
import ru.cytanex.android.merchant.portal.MainActivity;
import ru.obretec.ebs.sdk.adapter.androidx.EbsApi;

@RunWith(RobolectricTestRunner.class)
public class EbsSdkClientAndroidPluginTest {
    /**
     * Keys are the same strings as EbsHelper's EXTRA_ constants, so each value can be checked
     * against the extra of that name.
     */
    private final Map<String, Object> arguments = new HashMap<>(Map.of("infoSystem", "is-1", "adapterUri",
            "https://adapter", "sid", "sid-1", "dboKoUri", "https://dbo", "dboKoPublicUri", "https://dbo/public"));
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Answer call(String method, Object callArguments) {
        return Answer.call(activity, "ebs_sdk_client", method, callArguments);
    }

    /**
     * Runs requestVerification through EbsRequestVerificationActivity; the verification app's side
     * is played by the given step.
     */
    private Answer requestVerification(Object callArguments, Consumer<EbsRequestVerificationActivity> verificationApp) {
        // The answer comes back empty; it is filled only when the verification activity's result
        // reaches MainActivity below.
        Answer answer = call("requestVerification", callArguments);
        Intent toVerificationActivity = shadowOf(activity).getNextStartedActivityForResult().intent;
        EbsRequestVerificationActivity verification =
                Robolectric.buildActivity(EbsRequestVerificationActivity.class, toVerificationActivity).setup().get();
        verificationApp.accept(verification);
        ShadowActivity shadow = shadowOf(verification);
        // Every step must leave the verification activity finishing; its result code and data are
        // then handed to MainActivity as the system would deliver them.
        assertEquals(true, verification.isFinishing());
        shadowOf(activity).receiveResult(toVerificationActivity, shadow.getResultCode(), shadow.getResultIntent());
        return answer;
    }

    private static Consumer<EbsRequestVerificationActivity> answers(int resultCode, String state, String secret) {
        return verification -> {
            Intent request = shadowOf(verification).getNextStartedActivityForResult().intent;
            // A null state means no result intent at all, as when the user leaves the app with
            // back.
            Intent result = state == null ? null
                    : new Intent().putExtra(EbsHelper.EXTRA_STATE, state).putExtra(EbsHelper.EXTRA_SECRET, secret);
            shadowOf(verification).receiveResult(request, resultCode, result);
        };
    }

    private void grantPermission() {
        // Granted on the application, so the permission check passes and the app is started
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EbsApi.PERMISSION__VERIFICATION);
    }

    @Test
    public void checkEbsInstalledFollowsThePackageManager() {
        // Not installed is an error answer; installed is a success with true.
        assertEquals("ebs_app_not_installed", call("checkEbsInstalled", null).code);
        PackageInfo app = new PackageInfo();
        app.packageName = EbsHelper.APP_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(app);
        assertEquals(true, call("checkEbsInstalled", null).value);
    }

    @Test
    public void requestInstallAppOpensTheStorePage() {
        assertEquals(true, call("requestInstallApp", null).value);
        // The store intent is started from the application context, so it is found on the
        // application's shadow, not the activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + EbsHelper.APP_PACKAGE, store.getDataString());
    }

    @Test
    public void requestVerificationSendsTheRequestAndAnswersTheSecret() {
        grantPermission();
        Answer answer = requestVerification(arguments, verification -> {
            // peek leaves the intent queued so answers can take it next.
            Intent request = shadowOf(verification).peekNextStartedActivityForResult().intent;
            assertEquals(EbsHelper.APP_PACKAGE, request.getPackage());
            // Every argument must appear as a string extra of the same name on the intent aimed at
            // APP_PACKAGE.
            for (Map.Entry<String, Object> argument : arguments.entrySet()) {
                assertEquals(argument.getValue(), request.getStringExtra(argument.getKey()));
            }
            answers(Activity.RESULT_OK, "SUCCESS", "secret-1").accept(verification);
        });
        assertEquals("success", answer.kind);
        assertEquals("secret-1", answer.value);
    }

    @Test
    public void eachVerificationOutcomeMapsToItsAnswer() {
        grantPermission();
        // REPEAT and FAILURE map to distinct error codes, while a cancelled result is a success
        // with a null value.
        Answer repeat = requestVerification(arguments, answers(Activity.RESULT_OK, "REPEAT", null));
        assertEquals("ebs_verification_repeat", repeat.code);
        Answer failure = requestVerification(arguments, answers(Activity.RESULT_OK, "FAILURE", null));
        assertEquals("ebs_verification_failure", failure.code);
        Answer back = requestVerification(arguments, answers(Activity.RESULT_CANCELED, null, null));
        assertEquals("success", back.kind);
        assertNull(back.value);
        // With null arguments the step does nothing and the verification activity still finishes,
        // answering with the failure code.
        Answer noArguments = requestVerification(null, verification -> {});
        assertEquals("ebs_verification_failure", noArguments.code);
    }

    @Test
    public void aVerificationIsNotSentTwice() {
        grantPermission();
        Answer first = requestVerification(arguments, verification -> {
            // A second call while the first is pending is refused at once with
            // ebs_verification_in_progress.
            assertEquals("ebs_verification_in_progress", call("requestVerification", arguments).code);
            // Recreated from saved state while the verification app is open
            Robolectric.buildActivity(EbsRequestVerificationActivity.class, verification.getIntent()).setup(new Bundle());
            answers(Activity.RESULT_OK, "SUCCESS", "secret-1").accept(verification);
            assertNull(shadowOf(verification).getNextStartedActivityForResult());
        });
        assertEquals("secret-1", first.value);
    }

    @Test
    public void thePermissionIsAskedForWhenNotGranted() {
        Answer denied = requestVerification(arguments, verification -> {
            ShadowActivity.PermissionsRequest asked = shadowOf(verification).getLastRequestedPermission();
            assertEquals(EbsApi.PERMISSION__VERIFICATION, asked.requestedPermissions[0]);
            // Denying ends the flow with ebs_verification_permission_denied and the app is never
            // started.
            verification.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
        });
        assertEquals("ebs_verification_permission_denied", denied.code);
        Answer granted = requestVerification(arguments, verification -> {
            ShadowActivity.PermissionsRequest asked = shadowOf(verification).getLastRequestedPermission();
            verification.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // After the grant the app is started and its answer flows back as with a permission
            // granted in advance.
            answers(Activity.RESULT_OK, "SUCCESS", "secret-2").accept(verification);
        });
        assertEquals("secret-2", granted.value);
    }

    @Test
    public void requestVerificationWithoutAnActivityAnswersNoActivity() {
        // A bare engine with the plugins registered but no activity attached, so the answer is
        // already set right after send.
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(engine);
        Answer answer = new Answer();
        engine.getDartExecutor().send("ebs_sdk_client", "requestVerification", arguments, answer);
        assertEquals("ebs_no_activity", answer.code);
    }
}
