/*
 * Gives Dart access to EBS app checks and verification over the "ebs_sdk_client" channel.
 * checkEbsInstalled and requestInstallApp answer immediately. requestVerification stores the Dart
 * Result and launches EbsRequestVerificationActivity from the attached activity with the call's
 * arguments. onActivityResult then turns the returned code into a value or a named error and
 * clears the stored Result. The attached activity comes from the ActivityAware callbacks, and at
 * most one verification is outstanding at a time.
 */
package ru.weldavel.ebs_sdk_client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.io.Serializable;
import java.util.Map;

import ru.obretec.ebs.sdk.adapter.androidx.EbsApi;

public class EbsSdkClientAndroidPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    /**
     * Application context from the engine binding, used for the EbsApi checks and to build the
     * launch intent.
     */
    private Context context;
    /**
     * Non-null only between attach and detach callbacks; needed because startActivityForResult
     * must be called on an activity.
     */
    private Activity activity;
    /**
     * The pending Dart call, answered in onActivityResult. Only one is held at a time, so a new
     * requestVerification is refused while it is pending.
     */
    private MethodChannel.Result result;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();

        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "ebs_sdk_client");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        Log.i("EbsSdkClientAndroid", "method name " + call.method);
        switch (call.method) {
            case "checkEbsInstalled": {
                if (EbsApi.isInstalledApp(context)) {
                    result.success(true);
                } else {
                    // A missing EBS app is answered as the error "ebs_app_not_installed" rather
                    // than as false.
                    result.error("ebs_app_not_installed", null, null);
                }
            } break;
            case "requestInstallApp": {
                EbsApi.requestInstallApp(context);
                // Answers true as soon as EbsApi.requestInstallApp returns, without waiting for
                // installation.
                result.success(true);
            } break;
            case "requestVerification": {
                // The arguments must be a map (or null) for this cast to succeed.
                Map<?, ?> arguments = (Map<?, ?>) call.arguments;
                requestVerification(arguments, result);
            } break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void requestVerification(Map<?, ?> arguments, @NonNull Result result) {
        // A pending verification is rejected before the activity check, so a second call during
        // recreation still gets "ebs_verification_in_progress".
        if (this.result != null) {
            result.error("ebs_verification_in_progress", null, null);
        } else if (activity == null) {
            result.error("ebs_no_activity", null, null);
        } else {
            this.result = result;

            Intent intent = new Intent(context, EbsRequestVerificationActivity.class);
            // EbsRequestVerificationActivity reads this back with getSerializableExtra and fails
            // with RESULT_EBS_FAILURE unless it is a Map.
            intent.putExtra(EbsRequestVerificationActivity.EXTRA_ARGUMENTS, (Serializable) arguments);
            // Results for this request code reach onActivityResult below through the listener
            // registered in onAttachedToActivity.
            activity.startActivityForResult(intent, EbsRequestVerificationActivity.EBS_VERIFICATION_CODE);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false for other request codes leaves them to other listeners.
        if (requestCode == EbsRequestVerificationActivity.EBS_VERIFICATION_CODE) {
            switch (resultCode) {
                case EbsRequestVerificationActivity.RESULT_EBS_REPEAT: {
                    result.error("ebs_verification_repeat", null, null);
                } break;
                case EbsRequestVerificationActivity.RESULT_EBS_PERMISSION_DENIED: {
                    result.error("ebs_verification_permission_denied", null, null);
                } break;
                // Cancellation is a success with null, so Dart tells it apart from a verified
                // secret by the null value.
                case Activity.RESULT_CANCELED: {
                    result.success(null);
                } break;
                case Activity.RESULT_OK: {
                    // On RESULT_OK the activity always attaches EXTRA_EBS_SECRET, so data is
                    // present here.
                    String secret = data.getStringExtra(EbsRequestVerificationActivity.EXTRA_EBS_SECRET);
                    result.success(secret);
                } break;
                case EbsRequestVerificationActivity.RESULT_EBS_FAILURE:
                // RESULT_EBS_FAILURE and any unexpected code both map to
                // "ebs_verification_failure".
                default: {
                    result.error("ebs_verification_failure", null, null);
                } break;
            }
            // Clearing the pending Result after answering allows the next requestVerification.
            this.result = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Registering here lets the plugin receive the result of the activity started in
        // requestVerification.
        binding.addActivityResultListener(this);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // After a configuration change the new activity instance must be stored and the listener
        // registered again on it.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // While the activity is being recreated, requestVerification answers with ebs_no_activity
        // unless a verification is pending.
        activity = null;
    }

    @Override
    public void onDetachedFromActivity() {
        // Until another activity attaches, requestVerification answers "ebs_no_activity" when
        // nothing is pending.
        activity = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Stops routing channel calls to this plugin once the engine detaches.
        channel.setMethodCallHandler(null);
    }
}
