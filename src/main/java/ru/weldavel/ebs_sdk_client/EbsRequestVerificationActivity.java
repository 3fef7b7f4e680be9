/*
 * Obtains the EBS verification permission, runs verification through EbsApi with arguments passed
 * in its launch intent, and turns the outcome into its own result code before finishing. onCreate
 * presets RESULT_CANCELED, then either starts verification or asks for the permission.
 * onRequestPermissionsResult either continues or finishes with RESULT_EBS_PERMISSION_DENIED.
 * onActivityResult maps the verification state and finishes. Callers read the result codes and
 * EXTRA_EBS_SECRET declared here.
 */
package ru.weldavel.ebs_sdk_client;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Map;

import ru.obretec.ebs.sdk.adapter.VerificationRequest;
import ru.obretec.ebs.sdk.adapter.VerificationRequestMode;
import ru.obretec.ebs.sdk.adapter.VerificationResult;
import ru.obretec.ebs.sdk.adapter.androidx.EbsApi;

/**
 * The suppression covers the unchecked cast of the intent's serialized arguments to Map<String,
 * Object> in requestVerification.
 */
@SuppressWarnings("unchecked")
public class EbsRequestVerificationActivity extends AppCompatActivity {
    /**
     * Request code for the permission dialog; only compared in onRequestPermissionsResult.
     */
    private static final int EBS_VERIFICATION_PERMISSION = 1426398;
    public static final String EXTRA_ARGUMENTS = "EXTRA_ARGUMENTS";
    public static final String EXTRA_EBS_SECRET = "EXTRA_EBS_SECRET";
    /**
     * Codes 2 to 4 lie above Activity.RESULT_FIRST_USER (1), so they cannot clash with RESULT_OK
     * (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_EBS_REPEAT = 2;
    public static final int RESULT_EBS_FAILURE = 3;
    public static final int RESULT_EBS_PERMISSION_DENIED = 4;
    /**
     * Used both for the EbsApi request here and by the plugin when starting this activity, so both
     * onActivityResult handlers match on the same value.
     */
    public static final int EBS_VERIFICATION_CODE = 1740895;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preset so that leaving the activity any other way, such as pressing back, reports
        // cancellation to the caller.
        setResult(RESULT_CANCELED);
        // Recreated: the verification app or the permission dialog is already open and answers
        // this instance.
        if (savedInstanceState != null) {
            return;
        }
        final String permission = EbsApi.PERMISSION__VERIFICATION;
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            requestVerification();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, EBS_VERIFICATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == EBS_VERIFICATION_PERMISSION) {
            // An empty grantResults array, as from an interrupted request, is treated as a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                setResult(RESULT_EBS_PERMISSION_DENIED);
                finish();
            } else {
                requestVerification();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestVerification() {
        // A missing extra gives null, which fails the instanceof check just like a non-map value
        // and ends with RESULT_EBS_FAILURE.
        Object argumentsObj = getIntent().getSerializableExtra(EXTRA_ARGUMENTS);
        if (!(argumentsObj instanceof Map)) {
            setResult(RESULT_EBS_FAILURE);
            finish();
            return;
        }
        Map<String, Object> arguments = (Map<String, Object>) argumentsObj;
        // String.valueOf turns an absent key into the text "null" rather than a null field.
        VerificationRequest request = VerificationRequest.builder()
                .infoSystem(String.valueOf(arguments.get("infoSystem")))
                .adapterUri(String.valueOf(arguments.get("adapterUri")))
                .sid(String.valueOf(arguments.get("sid")))
                .dboKoUri(String.valueOf(arguments.get("dboKoUri")))
                .dboKoPublicUri(String.valueOf(arguments.get("dboKoPublicUri")))
                .build();

        // The outcome comes back to onActivityResult under EBS_VERIFICATION_CODE.
        EbsApi.requestVerification(this, request, EBS_VERIFICATION_CODE, VerificationRequestMode.CUSTOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EBS_VERIFICATION_CODE) {
            VerificationResult result = EbsApi.getVerificationResult(data);

            // Only SUCCESS attaches the secret; a state not listed here keeps the RESULT_CANCELED
            // preset in onCreate.
            switch (result.getState()) {
                case SUCCESS: {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_EBS_SECRET, result.getSecret());
                    setResult(RESULT_OK, intent);
                } break;
                case REPEAT: {
                    setResult(RESULT_EBS_REPEAT);
                } break;
                case FAILURE: {
                    setResult(RESULT_EBS_FAILURE);
                } break;
                case CANCEL: {
                    setResult(RESULT_CANCELED);
                }
            }

            // Every verification outcome finishes this activity and returns its result to the
            // caller.
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
