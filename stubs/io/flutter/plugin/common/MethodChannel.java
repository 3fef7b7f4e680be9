/*
 * Lacks Flutter's invokeMethod, so nothing calls from Android to Dart.
 */
package io.flutter.plugin.common;

import androidx.annotation.NonNull;

/**
 * Stand-in for a Flutter method channel: it registers its handler with the messenger under the
 * channel's name.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
