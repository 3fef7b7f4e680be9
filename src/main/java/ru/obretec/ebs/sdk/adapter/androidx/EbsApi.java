package ru.obretec.ebs.sdk.adapter.androidx;

import ebs.sdk.adapter.internal.util.EbsHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.obretec.ebs.sdk.adapter.R;
import ru.obretec.ebs.sdk.adapter.VerificationRequest;
import ru.obretec.ebs.sdk.adapter.VerificationRequestMode;
import ru.obretec.ebs.sdk.adapter.VerificationResult;

/**
 * Класс для взаимодействия с API ЕБС.
 */
public final class EbsApi {

    /**
     * Извлекает результат процесса проверки данных из переданного {@link Intent}.
     *
     * @param intent передаётся в {@link android.app.Activity#onActivityResult(int, int, Intent)}
     */
    public static VerificationResult getVerificationResult(Intent intent) {
        // Pass the data Intent that onActivityResult received for the code used to start
        // verification.
        return EbsHelper.parseVerificationResult(intent);
    }

    /**
     * Возвращает наименование приложения по-умолчанию.
     */
    public static String getAppName(Context context) {
        return EbsHelper.getAppName(context);
    }

    /**
     * Возвращает сообщение о необходимости установки приложения по-умолчанию.
     */
    public static String getRequestInstallAppText(Context context) {
        return EbsHelper.getRequestInstallAppText(context);
    }

    /**
     * Является ли приложение по-умолчанию установленным или нет.
     */
    public static boolean isInstalledApp(Context context) {
        return EbsHelper.isInstalledApp(context);
    }

    /**
     * Запрашивает установку приложения по-умолчанию.
     */
    public static void requestInstallApp(Context context) {
        EbsHelper.requestInstallApp(context);
    }

    /**
     * Отобразить диалог с предложением об установке приложения по-умолчанию.
     */
    public static void showInstallDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(getAppName(context))
                .setMessage(getRequestInstallAppText(context))
                .setPositiveButton(R.string.ebs_sdk_adapter__action__install, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Install is requested from the same context the dialog was built with.
                        requestInstallApp(context);
                    }
                })
                .setNegativeButton(R.string.ebs_sdk_adapter__action__cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog, and the caller is not told about this
                        // choice.
                        dialog.cancel();
                    }
                })
                .setCancelable(true);
        // The dialog shows without blocking, so the caller returns false before the user picks a
        // button.
        builder.create().show();
    }

    /**
     * Запустить процесс проверки данных.
     *
     * @param parent  активити
     * @param request запрос на проверку данных
     * @param code    код активити проверки
     */
    public static boolean startActivityVerification(
            AppCompatActivity parent,
            VerificationRequest request,
            int code
    ) {
        // Any exception from building or launching the intent is logged and turned into false, so
        // callers never see it thrown.
        try {
            Intent intent = EbsHelper.createVerificationIntent(request, code);
            // The same code goes into the intent and is used as the request code, so the result
            // comes back to this activity's onActivityResult with it.
            parent.startActivityForResult(intent, code);
            return true;
        } catch (Exception e) {
            Log.e("EbsApi", "Error request verification", e);
            return false;
        }
    }

    /**
     * Запустить процесс проверки данных.
     *
     * @param parent  фрагмент
     * @param request запрос на проверку данных
     * @param code    код активити проверки
     */
    public static boolean startFragmentVerification(
            Fragment parent,
            VerificationRequest request,
            int code
    ) {
        try {
            Intent intent = EbsHelper.createVerificationIntent(request, code);
            // Started through the fragment, so the result goes to this fragment's onActivityResult
            // rather than only to its activity.
            parent.startActivityForResult(intent, code);
            return true;
        } catch (Exception e) {
            Log.e("EbsApi", "Error request verification", e);
            return false;
        }
    }

    /**
     * Запустить процесс проверки данных.
     *
     * @param parent  активити
     * @param request запрос на проверку данных
     * @param code    код активити проверки
     * @return true при успешной отправке запроса, false - если приложение не установлено или возникло исключение
     */
    public static boolean requestVerification(
            AppCompatActivity parent,
            VerificationRequest request,
            int code
    ) {
        // Defaults to AUTOMATIC, so a missing app shows the install dialog instead of trying to
        // launch.
        return requestVerification(parent, request, code, VerificationRequestMode.AUTOMATIC);
    }

    /**
     * Запустить процесс проверки данных.
     *
     * @param parent  активити
     * @param request запрос на проверку данных
     * @param code    код активити проверки
     * @param mode    режим отображения диалога с предложением об установке приложения по-умолчанию.
     * @return true при успешной отправке запроса, false - если приложение не установлено или возникло исключение
     */
    public static boolean requestVerification(
            AppCompatActivity parent,
            VerificationRequest request,
            int code,
            VerificationRequestMode mode
    ) {
        // Arguments are checked before any dialog is shown or activity is launched.
        EbsHelper.checkNotNull("activity", parent);
        EbsHelper.checkNotNull("request", request);
        EbsHelper.checkNotNull("mode", mode);

        // Only AUTOMATIC checks installation, and other modes go straight to launching.
        if (
                mode == VerificationRequestMode.AUTOMATIC
                && !isInstalledApp(parent)
        ) {
            showInstallDialog(parent);
            // No verification starts here, so no result will arrive for this code.
            return false;
        }

        return startActivityVerification(parent, request, code);
    }

    /**
     * Запустить процесс проверки данных.
     *
     * @param parent  фрагмент
     * @param request запрос о проверке данных
     * @param code    код активити проверки
     * @return true при успешной отправке запроса, false - если приложение не установлено или возникло исключение
     */
    public static boolean requestVerification(
            Fragment parent,
            VerificationRequest request,
            int code
    ) {
        // Defaults to AUTOMATIC, like the activity overload.
        return requestVerification(parent, request, code, VerificationRequestMode.AUTOMATIC);
    }

    /**
     * Запустить процесс проверки данных.
     *
     * @param parent  фрагмент
     * @param request запрос о проверке данных
     * @param code    код активити проверки
     * @param mode    режим отображения диалога с предложением об установке приложения по-умолчанию.
     * @return true при успешной отправке запроса, false - если приложение не установлено или возникло исключение
     */
    public static boolean requestVerification(
            Fragment parent,
            VerificationRequest request,
            int code,
            VerificationRequestMode mode
    ) {
        EbsHelper.checkNotNull("fragment", parent);
        EbsHelper.checkNotNull("request", request);
        EbsHelper.checkNotNull("mode", mode);

        if (mode == VerificationRequestMode.AUTOMATIC) {
            // The installation check and dialog need a Context, which comes from the host
            // activity.
            FragmentActivity activity = parent.getActivity();
            // getActivity returns null while the fragment is detached, and that case is checked
            // here.
            EbsHelper.checkNotNull("fragment.activity", activity);
            if (!isInstalledApp(activity)) {
                showInstallDialog(activity);
                return false;
            }
        }

        // Reached in AUTOMATIC mode only when the app is installed.
        return startFragmentVerification(parent, request, code);
    }

    /**
     * Разрешение на проверку данных.
     */
    public static final String PERMISSION__VERIFICATION = "ru.obretec.mobile.ebs.gosuslugi.permission.VERIFICATION";
}
