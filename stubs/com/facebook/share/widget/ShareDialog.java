// Stand-in for Facebook's SDK (com.facebook.share.widget.ShareDialog): the share dialog. No dialog
// is shown: show() keeps the content (getLastContent) and answers, on the main looper, the
// callback registered through registerCallback with onCancel, unless a test chose success
// (setShareSuccess) or an error (setShareError). canShow answers true: the dialog is always there.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static boolean shareSucceeds;
    private static String errorMessage;
    private static ShareContent lastContent;

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, callback);
        this.callbackManager = callbackManager;
    }

    /** The outcome is fixed now; it reaches the callback registered when it is delivered. */
    public void show(ShareContent content) {
        final boolean succeeds;
        final String error;
        synchronized (ShareDialog.class) {
            lastContent = content;
            succeeds = shareSucceeds;
            error = errorMessage;
        }
        // The real dialog answers only after the activity passes onActivityResult to the
        // CallbackManager; this stub posts the answer itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                FacebookCallback<Sharer.Result> callback = (FacebookCallback<Sharer.Result>)
                        callbackManager.getCallback(CallbackManager.SHARE_REQUEST_CODE);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (succeeds) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /** Test hook: later shares succeed. */
    public static synchronized void setShareSuccess() {
        shareSucceeds = true;
        errorMessage = null;
    }

    /** Test hook: later shares fail with onError(message). */
    public static synchronized void setShareError(String message) {
        shareSucceeds = false;
        errorMessage = message;
    }

    /** Test hook: the content of the latest show() call, or null. */
    public static synchronized ShareContent getLastContent() {
        return lastContent;
    }

    /** Test hook: shares are cancelled again, no content shown. */
    public static synchronized void reset() {
        shareSucceeds = false;
        errorMessage = null;
        lastContent = null;
    }
}
