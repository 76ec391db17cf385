/*
 * Receives activity lifecycle callbacks through IActivityListener. Only activity results are acted
 * on: they are forwarded to the DDianleSDK singleton. The other hooks have empty bodies, apart
 * from onKeyDown, which always returns false.
 */
package com.rentetor.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rentetor.multisdklibrary.sdk.inface.IActivityListener;
import com.rentetor.sdk.DDianleSDK;

public class ActivityAdapter implements IActivityListener {
    @Override
    public void onLaunchCreate(Bundle bundle, Context context) {

    }

    @Override
    public void onLaunchResume(Activity activity) {

    }

    @Override
    public void onLaunchNewIntent(Intent intent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {

    }

    /**
     * Permission results are not handled by this adapter.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    /**
     * Always returns false, so this adapter claims no key press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * The request code, result code and intent go to the SDK; the activity argument is not passed
     * on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        DDianleSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
