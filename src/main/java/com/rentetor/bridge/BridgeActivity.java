/*
 * Unity player activity that passes each lifecycle callback, new intent, activity result,
 * configuration change and non-Unity permission result to SDKManager's shared instance, in most
 * cases before calling the superclass. It keeps the screen on and dismisses the keyguard, requests
 * transient audio focus on resume and abandons it on pause, and routes the back key either to the
 * SDK's exit handling or to ReConnectActivity. For the Unity permission request code, it answers
 * Unity directly with "true" or "false", based only on the first grant result.
 */
package com.rentetor.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.rentetor.bridge.constants.U3DPermissionEnum;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.utils.ReConnectActivity;

public class BridgeActivity extends MessagingUnityPlayerActivity {
    private static final String TAG = "BridgeActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The activity is handed to SDKManager only after super.onCreate and the window flags have
        // run.
        SDKManager.getSDKInterface().setmContext(this);
    }

    /**
     * This listener only logs. The same instance must be passed to both requestAudioFocus and
     * abandonAudioFocus, so that abandoning matches the earlier request.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange focusChange = " + focusChange);
        }
    };

    /**
     * With bMute true it requests transient focus on the music stream; with false it abandons
     * focus. The result is true only when the system returns AUDIOFOCUS_REQUEST_GRANTED, so a
     * denied request returns false and nothing else happens.
     */
    public boolean muteAudio(boolean bMute) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean bOK = false;
        if (bMute) {
            int result = am.requestAudioFocus(mOnAudioFocusChangeListener, // 监听
                    // 音频流类型
                    AudioManager.STREAM_MUSIC,
                    // 指示您打算暂时获得音频焦点
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                bOK = true;
            }
        } else {
            int result = am.abandonAudioFocus(mOnAudioFocusChangeListener);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                bOK = true;
            }
        }
        Log.d(TAG, "pauseMusic bMute=" + bMute + " result=" + bOK);
        return bOK;
    }

    @Override
    protected void onStart() {
        SDKManager.getSDKInterface().onStart();
        super.onStart();
        // Any exception from resuming the Unity player is logged and swallowed, so onStart still
        // completes.
        try {
            if (mUnityPlayer != null) {
                mUnityPlayer.resume();
                onWindowFocusChanged(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
			Log.e("unity_onStart", "---resume");
		}
    }

    @Override
    public void onPause() {
        SDKManager.getSDKInterface().onPause();
        super.onPause();
        // This pairs with onResume: focus taken on resume is given back here.
        muteAudio(false);
    }

    @Override
    public void onResume() {
        SDKManager.getSDKInterface().onResume();
        super.onResume();
        muteAudio(true);
    }

    @Override
    public void onStop() {
        SDKManager.getSDKInterface().onStop();
        super.onStop();
    }

    @Override
    public void onRestart() {
        SDKManager.getSDKInterface().onRestart();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        SDKManager.getSDKInterface().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent data) {
        SDKManager.getSDKInterface().onNewIntent(data);
        super.onNewIntent(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKManager.getSDKInterface().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKManager.getSDKInterface().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches, so the default back handling never runs for
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回事件
            if (MultiSdkFunction.getInstance().isFunctionSupport("exit")) {
                MultiSdkFunction.getInstance().onKeyBack();
            } else {
                Intent intent = new Intent(BridgeActivity.this, ReConnectActivity.class);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == U3DPermissionEnum.U3DGPREQUESTCODE) {
            // An empty grantResults array sends no callback to Unity, and only the first
            // permission's result is reported.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SDKManager.javaSendMessageToUnity("getPermissionCallBack", "true");
                } else {
                    SDKManager.javaSendMessageToUnity("getPermissionCallBack", "false");
                }
            }
        } else {
            // All other request codes go to SDKManager after the superclass has seen them.
            SDKManager.getSDKInterface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
