/*
 * Adds the biometric-changes plugin and the ebs SDK client plugin to a FlutterEngine's plugin
 * registry so their method channels answer calls; a test also calls registerWith on a bare engine
 * with no activity attached.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine that the host makes.
 */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {}

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ru.weldavel.biometric_changes.BiometricChangesPlugin());
        flutterEngine.getPlugins().add(new ru.weldavel.ebs_sdk_client.EbsSdkClientAndroidPlugin());
    }
}
