/*
 * Callback contract for one plugin that mirrors an activity's lifecycle. The onLaunch methods take
 * a Context, an Activity or an Intent for the launch phase, and the rest match the Android
 * Activity callbacks of the same name, with the activity passed along.
 */
package com.rentetor.multisdklibrary.sdk.inface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Contract the TYPE_ACTIVITY plugin implements; SDKManager forwards the game activity's lifecycle
 * to it.
 */
public interface IActivityListener {
    void onLaunchCreate(Bundle bundle, Context context);

    void onLaunchResume(Activity activity);

    void onLaunchNewIntent(Intent intent);

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onNewIntent(Intent intent, Activity activity);

    /**
     * permissions and grantResults are parallel arrays, as in Activity.onRequestPermissionsResult:
     * grantResults[i] is the result for permissions[i].
     */
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume(Activity activity);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    /**
     * The requestCode the activity passed to startActivityForResult comes back here with
     * resultCode and the result Intent, which may be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
