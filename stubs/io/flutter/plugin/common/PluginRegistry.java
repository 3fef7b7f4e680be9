/*
 * Only the result listener.
 */
package io.flutter.plugin.common;

import android.content.Intent;

/**
 * Stand-in for the Flutter plugin registry's listener types.
 */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
