package com.rentetor.sdk.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.mgr.LoginMgr;
import com.rentetor.sdk.util.CalledByJS;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Full-screen activity holding one WebView that loads file:///android_asset/&lt;"uri" extra&gt;.
 * <p>
 * Page to native: the page calls a public method of the activity by name through the object
 * {@value #JS_BRIDGE_NAME}, passing the arguments as a JSON array of strings:
 * <pre>
 *     DDLNative.call("loginCallBack", JSON.stringify([userInfo]));
 *     DDLNative.call("close", "[]");
 * </pre>
 * The method runs on the UI thread. Only methods marked {@link CalledByJS}, plus logout and
 * registerSuc, may be called; any other name, or a wrong number of arguments, is refused.
 * <p>
 * Native to page: {@link #nativeInvokeJS} runs {@code name('arg1','arg2',...)} in the page, every
 * argument as a JS string literal (a null argument as null).
 */
public abstract class BaseWebViewActivity extends Activity {
    private final static String TAG = "BaseWebViewActivity";
    public static final String JS_BRIDGE_NAME = "DDLNative";

    protected WebView mWebView;
    /**
     * Platform saved for auto login ("fblogin", "gglogin", "sdklogin"), from the "autothirdlogin"
     * extra that LogicUtil.autoThirdLogin puts; "" when absent.
     */
    protected String autoLoginPlatform = "";
    /** "otherthird" when opened by LogicUtil.autoThirdLogin; "" otherwise. */
    protected String thirdLoginTags = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // An absent extra gives null. It is stored as "" so that subclasses can compare the value
        // without a null check.
        String platform = getIntent().getStringExtra("autothirdlogin");
        autoLoginPlatform = platform == null ? "" : platform;
        String tags = getIntent().getStringExtra("thirdLoginTags");
        thirdLoginTags = tags == null ? "" : tags;

        mWebView = new WebView(this);
        // Page scripts can run and use DOM storage such as localStorage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished();
            }
        });
        // Added before loadUrl, so the bridge object already exists when the page's scripts first
        // run.
        mWebView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        setContentView(mWebView);
        // The extra is appended as it is; a missing extra gives the path "null".
        mWebView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("uri"));
    }

    /**
     * Called on the UI thread when the page has finished loading.
     */
    protected abstract void pageFinished();

    /**
     * The object the page sees as {@value #JS_BRIDGE_NAME}.
     */
    public class JsBridge {
        /**
         * Only methods annotated this way are visible to the page. They are called on a WebView
         * thread, not the UI thread, hence the hop below.
         */
        @JavascriptInterface
        public void call(final String method, final String argsJson) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page gets no return value; the result of callFromJS is dropped.
                    callFromJS(method, argsJson);
                }
            });
        }
    }

    /**
     * Invokes the public method named method with the strings of the JSON array argsJson (null or
     * "" means no arguments). Returns false, invoking nothing, when the method is not page-callable,
     * not found with that many String parameters, or argsJson is not a JSON array.
     */
    public boolean callFromJS(String method, String argsJson) {
        String[] args;
        try {
            JSONArray array = new JSONArray(argsJson == null || argsJson.isEmpty() ? "[]" : argsJson);
            args = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // JSON null becomes Java null, and other values become their string form. Example:
                // [1,true] gives "1" and "true".
                args[i] = array.isNull(i) ? null : array.optString(i);
            }
        } catch (JSONException e) {
            UniuSDkLoger.e(TAG, "bad arguments for " + method);
            return false;
        }
        Method target = findCallable(method, args.length);
        if (target == null) {
            UniuSDkLoger.e(TAG, "refused call from page: " + method);
            return false;
        }
        try {
            // The cast spreads the array as the separate arguments instead of passing it as one
            // argument.
            target.invoke(this, (Object[]) args);
            return true;
        } catch (Exception e) {
            // An exception thrown by the target arrives wrapped in InvocationTargetException and
            // is only logged.
            UniuSDkLoger.e(TAG, "call from page failed: " + method + " " + e);
            return false;
        }
    }

    private Method findCallable(String name, int argCount) {
        // logout and registerSuc are callable without the annotation; every other name needs
        // CalledByJS. isAnnotationPresent only sees it if CalledByJS is retained at runtime.
        if (!"logout".equals(name) && !"registerSuc".equals(name)) {
            Method found = findStringMethod(name, argCount);
            return found != null && found.isAnnotationPresent(CalledByJS.class) ? found : null;
        }
        return findStringMethod(name, argCount);
    }

    private Method findStringMethod(String name, int argCount) {
        // getMethods lists public methods only, including those inherited from Activity and those
        // declared in subclasses.
        for (Method m : getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != argCount) {
                continue;
            }
            boolean allStrings = true;
            for (Class<?> type : m.getParameterTypes()) {
                // Any parameter that is not a String rules the method out, so int or boolean
                // parameters can never be reached from the page.
                if (type != String.class) {
                    allStrings = false;
                }
            }
            if (allStrings) {
                return m;
            }
        }
        return null;
    }

    /**
     * Calls the page function name with args, each quoted as a JS string literal, on the UI
     * thread.
     */
    public void nativeInvokeJS(String name, Object... args) {
        // The script is built on the caller's thread. evaluateJavascript must run on the UI
        // thread.
        final String script = buildJsCall(name, args);
        UniuSDkLoger.e(TAG, "nativeInvokeJS " + name);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result is discarded, since no callback is given.
                mWebView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Builds name('a','b',...); a null argument becomes null, others String.valueOf quoted.
     */
    public static String buildJsCall(String name, Object... args) {
        // Example: buildJsCall("f", "a'b", null, 3) gives f('a\'b',null,'3').
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            if (args[i] == null) {
                sb.append("null");
            } else {
                sb.append('\'').append(escapeJs(String.valueOf(args[i]))).append('\'');
            }
        }
        return sb.append(')').toString();
    }

    /**
     * Escaping happens one character at a time, so an escaped backslash is never escaped again.
     */
    private static String escapeJs(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                // A raw newline, or U+2028 and U+2029 below, would end the JS string literal
                // early.
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Closes the page.
     */
    @CalledByJS
    public void close() {
        finish();
    }

    /**
     * Not marked CalledByJS, so the page cannot call this method; only Java code can.
     */
    public void showLoading() {
        LoadingDialog.show(this);
    }

    /**
     * Not marked CalledByJS, so the page cannot read values through this method.
     */
    public String getValue(String key, String defValue) {
        return SharedPreferencesUtil.getValue(this, key, defValue);
    }

    /**
     * Lets the page store what the Java side reads later, e.g. username, pwMD5 and sign for
     * LoginMgr.autoLogin, or autoLoginChecked.
     */
    @CalledByJS
    public void saveValue(String key, String value) {
        // The page may write any key, including those the Java side reads later.
        SharedPreferencesUtil.saveValue(this, key, value);
    }

    /**
     * Stores the current user's name and type as the last account, then puts it first in
     * "accountsHistory" (JSON array of {username, pwMD5, userType}, plain names, newest first, at
     * most Constant.ACCOUNT_HISTORY_MAX). Without a current user, the saved last account is used.
     */
    public void saveAccountHistory() {
        // This must come before LoginMgr.saveAccountHistory, which builds the history entry from
        // the saved last account.
        UserInfoModel user = DDianleSDK.getInstance().getUserInfo();
        if (user != null && user.getUserName() != null) {
            SharedPreferencesUtil.saveValue(this, "username", user.getUserName());
            // A null user type leaves the previously saved one in place.
            if (user.getUserType() != null) {
                SharedPreferencesUtil.saveValue(this, "userType", user.getUserType());
            }
        }
        LoginMgr.getInstance().saveAccountHistory(this);
    }

    /**
     * The current user as the page reads it: username, userType, uid, token, changedPassword,
     * bindType (a null field is left out); {} when nobody is logged in.
     */
    public JSONObject userInfoToJSON() {
        JSONObject json = new JSONObject();
        UserInfoModel user = DDianleSDK.getInstance().getUserInfo();
        if (user == null) {
            return json;
        }
        try {
            // JSONObject.put with a null value removes the key instead of storing JSON null.
            json.put("username", user.getUserName());
            json.put("userType", user.getUserType());
            json.put("uid", user.getUId());
            json.put("token", user.getToken());
            json.put("changedPassword", user.getChangedPassword());
            json.put("bindType", user.getBindType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
