/*
 * Calls the biometric_changes channel on a started MainActivity with the AndroidKeyStore provider
 * installed: get_token answers a map whose changed flag turns true once after the biometric
 * enrollment changes and back to false on the next call, a missing provider yields an error with
 * code "error", and an unknown method is not implemented.
 */
package ru.weldavel.biometric_changes;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;
import java.util.Map;

import device.keystore.AndroidKeyStoreProvider;
import ru.cytanex.android.merchant.portal.Answer;
import ru.cytanex.android.merchant.portal.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BiometricChangesPluginTest {
    private MainActivity activity;

    @Before
    public void start() {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Answer call(String method) {
        return Answer.call(activity, "biometric_changes", method, null);
    }

    @Test
    public void getTokenReportsAnEnrollmentChangeOnce() {
        assertEquals(Map.of("changed", "false", "token", "success"), call("get_token").value);
        // The third call reads false again, so a change is reported only once.
        AndroidKeyStoreProvider.changeBiometricEnrollment();
        assertEquals(Map.of("changed", "true", "token", "success"), call("get_token").value);
        assertEquals(Map.of("changed", "false", "token", "success"), call("get_token").value);
    }

    @Test
    public void keystoreErrorsAndOtherMethods() {
        // Removed after setup, so the keystore access inside get_token fails.
        Security.removeProvider("AndroidKeyStore");
        Answer answer = call("get_token");
        assertEquals("error", answer.kind);
        assertEquals("error", answer.code);
        assertEquals("notImplemented", call("get_version").kind);
    }
}
