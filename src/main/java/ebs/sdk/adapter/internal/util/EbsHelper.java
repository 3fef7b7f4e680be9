/*
 * Wraps the exchange with the verification app whose package is APP_PACKAGE: it checks through the
 * package manager that the app is installed, sends the user to its store page, builds the explicit
 * intent that carries a VerificationRequest and a request code, and turns the returned intent back
 * into a VerificationResult. The EXTRA_ constants are shared by createVerificationIntent and
 * parseVerificationResult, so the key strings must match what the other app reads and writes. All
 * methods are static and keep no state.
 */
package ebs.sdk.adapter.internal.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import ru.obretec.ebs.sdk.adapter.R;
import ru.obretec.ebs.sdk.adapter.VerificationRequest;
import ru.obretec.ebs.sdk.adapter.VerificationResult;

/**
 * Обмен с приложением по-умолчанию: проверка установки, запрос и разбор результата.
 */
public final class EbsHelper {

    /**
     * Приложение по-умолчанию, то же, что объявляет разрешение на проверку данных.
     */
    public static final String APP_PACKAGE = "ru.obretec.mobile.ebs.gosuslugi";
    /**
     * Derived from APP_PACKAGE, so changing the package also changes the action the other app must
     * declare.
     */
    public static final String ACTION_VERIFICATION = APP_PACKAGE + ".action.VERIFICATION";

    /**
     * Имена полей запроса и результата: одни и те же в обе стороны.
     */
    public static final String EXTRA_INFO_SYSTEM = "infoSystem";
    public static final String EXTRA_ADAPTER_URI = "adapterUri";
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_DBO_KO_URI = "dboKoUri";
    public static final String EXTRA_DBO_KO_PUBLIC_URI = "dboKoPublicUri";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_SECRET = "secret";

    private EbsHelper() {}

    public static String getAppName(Context context) {
        return context.getString(R.string.ebs_sdk_adapter__app_name);
    }

    public static String getRequestInstallAppText(Context context) {
        return context.getString(R.string.ebs_sdk_adapter__request_install_app);
    }

    /**
     * Presence is judged only by whether getPackageInfo finds the package; NameNotFoundException
     * means not installed, and any other exception propagates to the caller.
     */
    public static boolean isInstalledApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void requestInstallApp(Context context) {
        // A view intent on a store URI for APP_PACKAGE; if no activity handles it, startActivity
        // throws ActivityNotFoundException, which is not caught here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE));
        // The plugin passes its application context, which can start an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only request itself is checked for null; its fields may be null and are then put as null
     * extras. setPackage makes the intent explicit, and code is also sent inside it as EXTRA_CODE.
     */
    public static Intent createVerificationIntent(VerificationRequest request, int code) {
        checkNotNull("request", request);
        return new Intent(ACTION_VERIFICATION)
                .setPackage(APP_PACKAGE)
                .putExtra(EXTRA_INFO_SYSTEM, request.getInfoSystem())
                .putExtra(EXTRA_ADAPTER_URI, request.getAdapterUri())
                .putExtra(EXTRA_SID, request.getSid())
                .putExtra(EXTRA_DBO_KO_URI, request.getDboKoUri())
                .putExtra(EXTRA_DBO_KO_PUBLIC_URI, request.getDboKoPublicUri())
                .putExtra(EXTRA_CODE, code);
    }

    /**
     * Нет данных (приложение закрыто без ответа) - это отмена.
     */
    public static VerificationResult parseVerificationResult(Intent intent) {
        // A null intent and an intent without EXTRA_STATE are treated alike, so a result carrying
        // only a secret is still read as CANCEL and the secret is dropped.
        String state = intent == null ? null : intent.getStringExtra(EXTRA_STATE);
        if (state == null) {
            return new VerificationResult(VerificationResult.State.CANCEL, null);
        }
        // The state string must equal a constant name exactly, e.g. "SUCCESS" or "REPEAT"; any
        // other value makes valueOf throw IllegalArgumentException. The secret is read for every
        // state and may be null.
        return new VerificationResult(VerificationResult.State.valueOf(state), intent.getStringExtra(EXTRA_SECRET));
    }

    /**
     * The message starts with the given name followed by a space, which the tests match with
     * startsWith(name + " ").
     */
    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
