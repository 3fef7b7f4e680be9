/*
 * Exercises EbsApi on a Robolectric AppCompatActivity: the default mode shows an install dialog
 * when the verification app is absent, CUSTOM mode or an installed app starts the verification for
 * a result with the given code, a Fragment caller gets the result in its own onActivityResult,
 * null arguments throw a NullPointerException naming the parameter, and getVerificationResult maps
 * each state name. The app's presence is controlled through the shadow package manager.
 */
package ru.obretec.ebs.sdk.adapter.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ebs.sdk.adapter.internal.util.EbsHelper;
import ru.obretec.ebs.sdk.adapter.VerificationRequest;
import ru.obretec.ebs.sdk.adapter.VerificationRequestMode;
import ru.obretec.ebs.sdk.adapter.VerificationResult;
import ru.weldavel.ebs_sdk_client.R;

@RunWith(RobolectricTestRunner.class)
public class EbsApiTest {
    /**
     * Only sid is set; the tests check it arrives on the started intent as EXTRA_SID.
     */
    private final VerificationRequest request = VerificationRequest.builder().sid("sid-1").build();
    private AppCompatActivity activity;

    @Before
    public void start() {
        ActivityController<AppCompatActivity> caller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set on the unstarted activity so the theme is in place when setup runs onCreate.
        caller.get().setTheme(R.style.Ebs_Transparent);
        activity = caller.setup().get();
    }

    /**
     * Public static with the default constructor, as the fragment manager needs to instantiate
     * fragments; it keeps the last request code and data so the test can see the result was routed
     * here.
     */
    public static class CallerFragment extends Fragment {
        int requestCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    @Test
    public void automaticModeWithoutTheAppShowsTheInstallDialog() {
        // Without the app and with no mode given, the request returns false, nothing is started
        // and the install dialog is shown instead.
        assertFalse(EbsApi.requestVerification(activity, request, 7));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(EbsApi.getAppName(activity),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(EbsApi.getRequestInstallAppText(activity),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Установить", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click run before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + EbsHelper.APP_PACKAGE,
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Opened again directly to test the negative button, which only dismisses and starts
        // nothing.
        EbsApi.showInstallDialog(activity);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void activityVerificationStartsWhenInstalledOrInCustomMode() {
        // CUSTOM skips the install check: it starts the verification and returns true although the
        // package is not installed yet.
        assertTrue(EbsApi.requestVerification(activity, request, 7, VerificationRequestMode.CUSTOM));
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        PackageInfo app = new PackageInfo();
        app.packageName = EbsHelper.APP_PACKAGE;
        // Once APP_PACKAGE is registered, the default mode also starts the verification, with 8
        // both as the request code and as EXTRA_CODE.
        shadowOf(activity.getPackageManager()).installPackage(app);
        assertTrue(EbsApi.requestVerification(activity, request, 8));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("sid-1", started.getStringExtra(EbsHelper.EXTRA_SID));
        assertEquals(8, started.getIntExtra(EbsHelper.EXTRA_CODE, 0));
    }

    @Test
    public void fragmentVerificationAnswersTheFragment() {
        CallerFragment fragment = new CallerFragment();
        // A fragment not yet added has no activity, so the message names fragment.activity.
        assertThrowsNaming("fragment.activity", () -> EbsApi.requestVerification(fragment, request, 9));
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "caller").commitNow();
        // Attached, but the app is still not installed, so the default mode returns false.
        assertFalse(EbsApi.requestVerification(fragment, request, 9));
        assertTrue(EbsApi.requestVerification(fragment, request, 9, VerificationRequestMode.CUSTOM));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("sid-1", started.getStringExtra(EbsHelper.EXTRA_SID));
        // The result is delivered to the host activity with the intent it started; the fragment
        // manager forwards it, and the fragment sees its own request code 9.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(EbsHelper.EXTRA_STATE, "REPEAT"));
        assertEquals(9, fragment.requestCode);
        assertEquals(VerificationResult.State.REPEAT, EbsApi.getVerificationResult(fragment.data).getState());
    }

    @Test
    public void nullArgumentsThrowNamingThem() {
        // The casts pick the Activity or Fragment overload for a null argument.
        assertThrowsNaming("activity", () -> EbsApi.requestVerification((AppCompatActivity) null, request, 1));
        assertThrowsNaming("fragment", () -> EbsApi.requestVerification((Fragment) null, request, 1));
        assertThrowsNaming("request", () -> EbsApi.requestVerification(activity, null, 1));
        assertThrowsNaming("mode", () -> EbsApi.requestVerification(activity, request, 1, null));
    }

    private static void assertThrowsNaming(String name, ThrowingRunnable call) {
        // The trailing space keeps "fragment" from matching a message that starts with
        // "fragment.activity".
        assertTrue(assertThrows(NullPointerException.class, call).getMessage().startsWith(name + " "));
    }

    @Test
    public void getVerificationResultReadsEachState() {
        VerificationResult success = EbsApi.getVerificationResult(
                new Intent().putExtra(EbsHelper.EXTRA_STATE, "SUCCESS").putExtra(EbsHelper.EXTRA_SECRET, "secret-1"));
        assertEquals(VerificationResult.State.SUCCESS, success.getState());
        assertEquals("secret-1", success.getSecret());
        // Every constant's name maps back to it, including CANCEL sent explicitly.
        for (VerificationResult.State state : VerificationResult.State.values()) {
            assertEquals(state, EbsApi.getVerificationResult(new Intent().putExtra(EbsHelper.EXTRA_STATE, state.name())).getState());
        }
        // A null intent is read as CANCEL rather than throwing.
        assertEquals(VerificationResult.State.CANCEL, EbsApi.getVerificationResult(null).getState());
    }
}
