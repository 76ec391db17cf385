// Stand-in for Facebook's SDK (com.facebook.login.LoginManager): Facebook login. No login screen
// is shown: a login ends on the main looper with onCancel, unless a test has set an account
// (setAccount: onSuccess, logged in as it). The outcome goes
// to the login callback of every CallbackManager registered here, as when the host activity
// forwards the login result to each of its managers.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    /** A login's token is valid for 60 days. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    private static String accountUserId;
    private static String accountToken;
    private static String accountName;
    private static String accountEmail;

    private final Set<CallbackManager> callbackManagers = new LinkedHashSet<CallbackManager>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, callback);
        callbackManagers.add(callbackManager);
    }

    /** The outcome is fixed now, from the account set at the time of this call. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token;
        synchronized (LoginManager.class) {
            token = accountUserId == null ? null : new AccessToken(accountToken, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    AccessToken.setCurrentAccessToken(token);
                }
                for (CallbackManager manager : new ArrayList<CallbackManager>(callbackManagers)) {
                    @SuppressWarnings("unchecked")
                    FacebookCallback<LoginResult> callback = (FacebookCallback<LoginResult>)
                            manager.getCallback(CallbackManager.LOGIN_REQUEST_CODE);
                    if (token != null) {
                        callback.onSuccess(new LoginResult(token));
                    } else {
                        callback.onCancel();
                    }
                }
            }
        });
    }

    /**
     * Only the current token is cleared in this stub, where the SDK's logOut also clears the
     * current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Test hook: later logins succeed as this account (name and email may be null: the Graph
     * "me" answer then leaves them out).
     */
    public static synchronized void setAccount(String userId, String token, String name, String email) {
        accountUserId = userId;
        accountToken = token;
        accountName = name;
        accountEmail = email;
    }

    /** Test hook: no account, logged out (the callbacks registered stay). */
    public static synchronized void reset() {
        setAccount(null, null, null, null);
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The Graph "me" fields (id, name, email) of the account set by setAccount when token is its
     * token, else null.
     */
    public static synchronized JSONObject getAccountFields(String token) {
        if (accountUserId == null || !accountToken.equals(token)) {
            return null;
        }
        JSONObject fields = new JSONObject();
        try {
            fields.put("id", accountUserId);
            fields.putOpt("name", accountName);
            fields.putOpt("email", accountEmail);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }
}
