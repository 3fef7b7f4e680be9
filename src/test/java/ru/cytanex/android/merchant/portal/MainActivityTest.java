/*
 * Drives MainActivity through setup and destroy and checks both channels: while attached,
 * biometric_changes returns a token map, ebs_sdk_client reports the app as not installed and
 * starts EbsRequestVerificationActivity for a result; after destroy both channels answer
 * notImplemented, so the handlers go away with the activity.
 */
package ru.cytanex.android.merchant.portal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import device.keystore.AndroidKeyStoreProvider;
import ru.weldavel.ebs_sdk_client.EbsRequestVerificationActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersBothPluginsAttachedToTheActivityUntilDestroyed() {
        // Installed before the activity starts so get_token finds the AndroidKeyStore provider.
        AndroidKeyStoreProvider.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals(Map.of("changed", "false", "token", "success"),
                Answer.call(activity, "biometric_changes", "get_token", null).value);
        assertEquals("ebs_app_not_installed", Answer.call(activity, "ebs_sdk_client", "checkEbsInstalled", null).code);
        // An empty argument map still leads to the verification activity; its outcome is not
        // awaited here.
        Answer.call(activity, "ebs_sdk_client", "requestVerification", new HashMap<>());
        assertEquals(EbsRequestVerificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        controller.destroy();
        assertEquals("notImplemented", Answer.call(activity, "biometric_changes", "get_token", null).kind);
        assertEquals("notImplemented", Answer.call(activity, "ebs_sdk_client", "checkEbsInstalled", null).kind);
    }
}
