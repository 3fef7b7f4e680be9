/*
 * Starts no Dart, unlike Flutter's engine.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for the Flutter engine: no Dart runs here. It holds the messenger through which the
 * Dart side (a test or the launcher) calls the channels, and the plugins registered with it.
 */
public class FlutterEngine {
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), new BinaryMessenger());
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public BinaryMessenger getDartExecutor() {
        return pluginBinding.getBinaryMessenger();
    }

    /**
     * Detaches every plugin from the engine.
     */
    public void destroy() {
        for (FlutterPlugin plugin : plugins.all) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.all.clear();
    }

    public final class Plugins {
        private final List<FlutterPlugin> all = new ArrayList<>();

        private Plugins() {}

        /**
         * A plugin added twice attaches twice, and one added after attachToActivity misses the
         * activity; Flutter skips duplicates and attaches late plugins at once.
         */
        public void add(FlutterPlugin plugin) {
            all.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
        }

        public void attachToActivity(ActivityPluginBinding binding) {
            for (FlutterPlugin plugin : all) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(binding);
                }
            }
        }

        public void detachFromActivity() {
            for (FlutterPlugin plugin : all) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
            }
        }
    }
}
