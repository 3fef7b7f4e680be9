/*
 * Plugins are fully detached on every destroy, even for a configuration change, where Flutter
 * calls the config-change callbacks instead.
 */
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugins.GeneratedPluginRegistrant;

/**
 * Stand-in for the Flutter host activity (the Flutter engine is a host that no registry here
 * serves). On create it makes an engine, registers the app's plugins through
 * GeneratedPluginRegistrant and attaches them to this activity; it hands activity results to
 * them, and on destroy detaches them from the activity and the engine. It draws nothing.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;
    private ActivityPluginBinding activityPluginBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        activityPluginBinding = new ActivityPluginBinding(this);
        flutterEngine.getPlugins().attachToActivity(activityPluginBinding);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityPluginBinding.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.getPlugins().detachFromActivity();
        flutterEngine.destroy();
        super.onDestroy();
    }
}
