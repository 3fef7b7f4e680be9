package io.flutter.embedding.engine.plugins.activity;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Flutter interface of plugins that the host attaches to its activity.
 */
public interface ActivityAware {
    void onAttachedToActivity(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
