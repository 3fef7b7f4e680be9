/*
 * Exactly one of success, error or notImplemented is expected per call; kind stays null until one
 * arrives, so a call whose reply is deferred can be read after the event that completes it.
 */
package ru.cytanex.android.merchant.portal;

import io.flutter.plugin.common.MethodChannel;

/**
 * The Dart side of one method call: sends it through MainActivity's engine and keeps the answer.
 */
public final class Answer implements MethodChannel.Result {
    public String kind;
    public Object value;
    public String code;

    public static Answer call(MainActivity activity, String channel, String method, Object arguments) {
        Answer answer = new Answer();
        // The answer is returned at once; if the handler replies later, the same object is filled
        // in then.
        activity.getFlutterEngine().getDartExecutor().send(channel, method, arguments, answer);
        return answer;
    }

    @Override
    public void success(Object result) {
        // The tests read kind and value directly, comparing against these literal strings.
        kind = "success";
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        kind = "error";
        code = errorCode;
    }

    @Override
    public void notImplemented() {
        kind = "notImplemented";
    }

    @Override
    public String toString() {
        if (kind == null) {
            return "no answer yet: it comes with an activity result";
        }
        return kind.equals("success") ? String.valueOf(value) : kind.equals("error") ? "error " + code : "not implemented";
    }
}
