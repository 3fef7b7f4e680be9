/*
 * Hosts the Flutter app as an Android fragment activity, using only inherited behavior.
 */
package ru.cytanex.android.merchant.portal;

import io.flutter.embedding.android.FlutterFragmentActivity;

public class MainActivity extends FlutterFragmentActivity {
}
