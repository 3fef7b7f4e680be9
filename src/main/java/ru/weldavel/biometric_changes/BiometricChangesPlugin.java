/*
 * Reports whether the device's biometric enrollment has changed since a keystore key was made,
 * answering the Dart "get_token" call on the "biometric_changes" channel. getToken obtains an AES
 * key from getKey and tries to initialise a cipher with it. A failure with
 * KeyPermanentlyInvalidatedException is read as a change. The old entry is then deleted and a new
 * one generated, so the next call reports "false" again until enrollment changes. getKey sets the
 * shared keyStore field, which getToken later uses to delete the entry.
 */
package ru.weldavel.biometric_changes;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class BiometricChangesPlugin implements FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    /**
     * Alias of the one keystore entry whose invalidation signals a change; deleting and
     * regenerating it resets the detection.
     */
    private static final String ALIAS = "ALIAS_BIOMETRIC_CHANGED";
    /**
     * Assigned on every getKey call, so it is loaded before getToken deletes the entry.
     */
    private KeyStore keyStore;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "biometric_changes");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        Log.i("FlutterBiometricChanges", "method name " + call.method);
        // Only "get_token" is handled; any other method name is answered with notImplemented.
        switch (call.method) {
            case "get_token":
                getToken(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void getToken(@NonNull Result result) {
        Cipher cipher;
        try {
            // The transformation must agree with the CBC block mode and PKCS7 padding that getKey
            // authorises for the key.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Exception e) {
            result.error("error", e.getLocalizedMessage(), null);
            return;
        }
        Key key;
        try {
            // The first call creates the key; later calls return the stored one until it is
            // deleted.
            key = getKey();
        } catch (Exception e) {
            result.error("error", e.getLocalizedMessage(), null);
            return;
        }
        Map<String, String> map = new HashMap<>();
        try {
            // Initialising the cipher is the probe: it succeeds while the key is valid and throws
            // KeyPermanentlyInvalidatedException once the keystore has invalidated it.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            map.put("changed", "false");
        } catch (KeyPermanentlyInvalidatedException e) {
            // The key was invalidated by a biometric enrollment change; recreate it
            map.put("changed", "true");
            // Regenerating binds the new key to the current enrollment, so "changed" is "true" for
            // this call only.
            try {
                keyStore.deleteEntry(ALIAS);
                key = getKey();
            } catch (Exception ee) {
                result.error("error", ee.getLocalizedMessage(), null);
                return;
            }
        } catch (InvalidKeyException e) {
            result.error("error", e.getLocalizedMessage(), null);
            return;
        }
        // getKey returns whatever the store yields for the alias after generation, so it is
        // checked here before reporting success.
        if (key == null) {
            result.error("error", "Произошла ошибка", null);
            return;
        }
        // Example answer: {"changed": "false", "token": "success"} while enrollment is unchanged,
        // and "changed": "true" on the first call after a change.
        map.put("token", "success");
        result.success(map);
    }

    /**
     * load(null) opens AndroidKeyStore without a stream or password; an existing entry under the
     * alias is returned, otherwise a key is generated and read back.
     */
    private Key getKey() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(ALIAS, null);
        if (key != null) {
            return key;
        }
        KeyGenerator keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Requiring user authentication and setting invalidation on biometric enrollment are what
        // let a new enrollment invalidate the key and trigger the probe in getToken.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true);
        KeyGenParameterSpec keySpec = builder.build();
        keyGen.init(keySpec);
        keyGen.generateKey();
        // The key is read back from the store by alias rather than taken from generateKey's return
        // value.
        key = keyStore.getKey(ALIAS, null);
        return key;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Stops routing channel calls to this plugin once the engine detaches.
        channel.setMethodCallHandler(null);
    }
}
