/*
 * Bridges a Unity game to a multi-channel SDK on Android. Unity calls the static methods, which
 * forward login, payment, sharing, event and account requests to one SDKInterfaceImpl held in a
 * singleton. Results travel back through javaSendMessageToUnity, which posts UnitySendMessage
 * calls onto the UI thread. The host activity must call getSDKInterface() and then setmContext()
 * before anything else, because every forwarding method reads sdkManager.sdk and init() fills it.
 * The instance lifecycle methods relay the activity's callbacks to a channel listener that is
 * built by reflection.
 */
package com.rentetor.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;
import com.rentetor.bridge.constants.U3DPermissionEnum;
import com.rentetor.bridge.inface.SDKInterface;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.inface.IActivityListener;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

public class SDKManager {
    /**
     * Set only by getSDKInterface(). The constructor is private, so any instance reaching
     * setmContext() is this one.
     */
    private static SDKManager sdkManager;
    /**
     * Built in init() by reflection and null until then, so lifecycle callbacks that arrive
     * earlier are dropped.
     */
    private static IActivityListener activityListener;
    /**
     * Cast from mContext in setmContext(). While it is null, messages to Unity and clipboard
     * copies are silently skipped.
     */
    public static Activity mActivity;
    public static Context mContext;
    private SDKInterface sdk;

    public void setmContext(Context context) {
        mContext = context;
        // The context passed in must be an Activity, or this cast throws ClassCastException before
        // init() runs.
        mActivity = (Activity) mContext;
        //初始化SDK！
        init();
    }

    private SDKManager() {
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static SDKManager getSDKInterface() {
        //第一次单例调用SDK
        if (sdkManager == null) {
            synchronized (SDKManager.class) {
                sdkManager = new SDKManager();
            }
        }
        return sdkManager;
    }

    /**
     * Order matters here: the reflection factory gets the context before it builds components, and
     * MultiSDK holds the activity before the listener and the SDK implementation are created.
     */
    public static void init() {
        //初始化反射构造工厂
        ReflectFactory.getInstance().init(mContext);
        //设置Multi实例的全局mContext
        MultiSDK.getInstance().setContext(mActivity);
        //多渠道Activity生命周期反射
        activityListener = (IActivityListener) ReflectFactory.getInstance().initComponent(MultiSDK.TYPE_ACTIVITY);

        // Reads sdkManager directly, so getSDKInterface() must have run first.
        sdkManager.sdk = new SDKInterfaceImpl();
        if (sdkManager.sdk == null) {
            return;
        }
        sdkManager.sdk.init();
        // The channel reports its init result at once, so it is built after the listener is set.
        MultiSdkFunction.getInstance().init();
    }

    /**
     * 登陆渠道
     */
    public static void login(String language) {
        // Each forwarding method below returns without effect when init() has not created the SDK
        // implementation.
        if (sdkManager.sdk == null) {
            return;
        }
        sdkManager.sdk.login(language);
    }


    /**
     * 支付
     *
     */
    public static void pay( String extraData) {

        if (sdkManager.sdk == null) {
            return;
        }
        sdkManager.sdk.pay(extraData);

    }

    /**
     * 登出
     */
    public static void logout() {
        if (sdkManager.sdk == null) {
            return;
        }
        sdkManager.sdk.logout();
    }

    /**
     * 设置用户信息
     */
    public static void setUserInfo(int type, String json) {
        if (sdkManager.sdk == null) {
            return;
        }
        sdkManager.sdk.setUserInfo(type, json);
    }

    /**
     * social Share
     */
    public static void share(short shareType, String shareUrl) {
        UniuSDkLoger.e("Unity", "shareType-->" + shareType + ";shareUrl-->" + shareUrl);
        if (sdkManager.sdk == null) {
            return;
        }
        sdkManager.sdk.share(shareType, shareUrl);
    }

    public static void extFunction(String functionName) {
        if (sdkManager.sdk == null) {
            return;
        }
        sdkManager.sdk.extFunction(functionName);
    }

    /**
     * 检测是否具有某种权限
     *
     * @param permissionType
     */
    public static void checkPermission(short permissionType) {
        UniuSDkLoger.e("Unity", "checkPermission-->" + permissionType);

        // Without an SDK implementation, Unity is told the permission is held, so the game is not
        // blocked.
        if (sdkManager.sdk == null) {
            javaSendMessageToUnity("checkPermissionCallBack", "true");
            return;
        }
        // 权限检测
        if (U3DPermissionEnum.permissionMap.containsKey(permissionType)) {
            // Reached only for types present in permissionMap; any other type sends no callback at
            // all. For a mapped type, a granted permission sends "true" to checkPermissionCallBack
            // and anything else sends "false".
            String permission = U3DPermissionEnum.permissionMap.get(permissionType);
            UniuSDkLoger.e("Unity", "checkPermission-->" + permission);
            if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                javaSendMessageToUnity("checkPermissionCallBack", "true");
            } else {
                javaSendMessageToUnity("checkPermissionCallBack", "false");
            }
        }
    }

    /**
     * 获取权限
     *
     * @param permissionType
     */
    public static void getPermission(short permissionType) {
        UniuSDkLoger.e("Unity", "getPermission-->" + permissionType);
        // Without an SDK implementation, getPermissionCallBack receives "true" at once.
        if (sdkManager.sdk == null) {
            javaSendMessageToUnity("getPermissionCallBack", "true");
            return;
        }
        if (U3DPermissionEnum.permissionMap.containsKey(permissionType)) {
            String permission = U3DPermissionEnum.permissionMap.get(permissionType);
            UniuSDkLoger.e("Unity", "getPermission-->" + permission);
            // The user's answer is not returned here. Android delivers it to the activity's
            // onRequestPermissionsResult under U3DGPREQUESTCODE, and onRequestPermissionsResult
            // below can relay it to the listener.
            ActivityCompat.requestPermissions(mActivity, new String[]{permission}, U3DPermissionEnum.U3DGPREQUESTCODE);
        }

    }

    public static void copyToClipboard(String text) {
        UniuSDkLoger.e("Unity", "copyToClipboard-->" + text);
        if (mActivity != null) {
            // Captured as final because the Runnable runs later on the UI thread; it shadows the
            // static field of the same name.
            final Context mContext = mActivity.getBaseContext();
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The clip's label is a fixed literal, and the pasted content is the text
                    // argument.
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData data = ClipData.newPlainText("Au2", text);
                    cm.setPrimaryClip(data);

                }
            });

        }
    }

    /**
     * Java向unity传递消息
     *
     * @param callbackName   回调的方法名
     * @param messageContent 发送的消息内容
     */
    public static void javaSendMessageToUnity(final String callbackName, final String messageContent) {
        // Posting to the UI thread lets SDK callbacks from any thread reach Unity. The target
        // GameObject is always "UniuSDK", and callbackName must match a method on one of its
        // scripts.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only the callback name is logged: a login result carries the session token.
                    UniuSDkLoger.e("SDKManager",
                            "##########callbackName = " + callbackName);
                    // 三个参数的意思，分别为：unity中对方法的对象名，
                    // 对象名下的对应的脚本中的方法名，传递的消息内容
                    UnityPlayer.UnitySendMessage("UniuSDK", callbackName, messageContent);
                    UniuSDkLoger.e("SDKManager", "SendOver");
                }
            });

        }
    }

    /**
     * Java向unity传递消息
     *
     * @param objectName     消息发送到unity对象命
     * @param callbackName   回调的方法名
     * @param messageContent 发送的消息内容
     */
    public static void javaSendMessageToUnity(final String objectName, final String callbackName, final String messageContent) {
        // Works like the two-argument form but sends to a GameObject the caller chooses; this
        // overload also logs the message content.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UniuSDkLoger.e("SDKManager",
                            "##ObjectName-->" + objectName
                                    + "##callbackName-->"
                                    + callbackName
                                    + "##messageContent-->"
                                    + messageContent);
                    // 三个参数的意思，分别为：unity中对方法的对象名，
                    // 对象名下的对应的脚本中的方法名，传递的消息内容
                    UnityPlayer.UnitySendMessage(objectName, callbackName, messageContent);
                    UniuSDkLoger.e("SDKManager", "SendOver-->FullParam");
                }
            });
        }
    }


    /**
     * Event codes and values pass through unchanged; their meaning is defined by the SDK
     * implementation.
     */
    public static void fbEventDouble(int event, double payvalue) {
        //调用SDK
        if (sdkManager.sdk == null) {
            return;
        }
        sdkManager.sdk.fbEventDouble(event, payvalue);

    }

    public static void fbEvent(int event) {
        //调用SDK
        if (sdkManager.sdk == null) {
            return;
        }
        sdkManager.sdk.fbEvent(event);

    }

    /**
     * Returns "" rather than null when no SDK implementation exists.
     */
    public static String GetBillServer() {
        //调用SDK
        if (sdkManager.sdk == null) {
            return "";
        }
        UniuSDkLoger.e("GetBillServer", sdkManager.sdk.GetBillServer());
        return sdkManager.sdk.GetBillServer();

    }

    /**
     * These three methods have no null guard, so init() must have run before Unity calls them.
     */
    public static void SetBillServer(String billServerUrl) {
        //调用SDK

        sdkManager.sdk.SetBillServer(billServerUrl);

    }

    public static void DeleteSDKAccount() {
        //调用SDK

        sdkManager.sdk.DeleteSDKAccount();

    }

    public static void SetFloatwindow(String isHide) {
        //调用SDK

        sdkManager.sdk.SetFloatwindow(isHide);

    }

    /**
     * Each lifecycle method relays to activityListener when it is present and passes mActivity
     * along, except onConfigurationChanged and onRequestPermissionsResult. Nothing happens before
     * init().
     */
    public void onStart() {
        if (activityListener != null)
            activityListener.onStart(mActivity);
    }

    public void onPause() {
        if (activityListener != null)
            activityListener.onPause(mActivity);
    }

    public void onResume() {
        if (activityListener != null)
            activityListener.onResume(mActivity);
    }

    public void onStop() {
        if (activityListener != null)
            activityListener.onStop(mActivity);
    }

    public void onRestart() {
        if (activityListener != null)
            activityListener.onRestart(mActivity);
    }

    public void onDestroy() {
        if (activityListener != null)
            activityListener.onDestroy(mActivity);
    }

    public void onNewIntent(Intent intent) {
        if (activityListener != null)
            activityListener.onNewIntent(intent, mActivity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityListener != null)
            activityListener.onActivityResult(requestCode, resultCode, data, mActivity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityListener != null)
            activityListener.onConfigurationChanged(newConfig);
    }

    /**
     * Delivers permission answers, including those requested by getPermission(), when the host
     * activity forwards its own callback here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (activityListener != null)
            activityListener.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

}
