/*
 * Shares a photo or a video to Facebook through the Facebook SDK share dialog and reports the
 * outcome to a caller-supplied ShareCallback. A share call saves the Activity and callback, then
 * prepares the media. An image is loaded into a Bitmap on a worker thread and posted on the
 * default EventBus, while a video is handed to DownLoadVideo. The EventBus subscribers build the
 * dialog and content on the main thread and show it. Results come back through the
 * CallbackManager, which the host must feed from onActivityResult, and each result unregisters the
 * singleton from EventBus, so later shares must obtain it through getInstance again.
 */
package com.rentetor.sdk.thrid.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.util.DownLoadVideo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FacebookShare {
    public static final String TAG = "FacebookShare";

    private Activity mAct;

    private ShareDialog shareDialog;

    /**
     * Created lazily by getInstance; the fields here hold only the latest share's state, so a
     * second share started before the first finishes overwrites the Activity and callback.
     */
    private static FacebookShare mInstance;

    private ShareCallback mCallback;

    /**
     * Created on the first dialog and reused for later shares; onActivityResult forwards results
     * to it.
     */
    private CallbackManager mCallbackManager;

    private FacebookShare() {
    }

    /**
     * Registration is checked on every call because each share result unregisters the instance;
     * without re-registering here, the Bitmap or path posted by a later share would reach no
     * subscriber.
     */
    public static FacebookShare getInstance() {
        if (mInstance == null) mInstance = new FacebookShare();
        if(!EventBus.getDefault().isRegistered(mInstance))
            EventBus.getDefault().register(mInstance);
        return mInstance;
    }

    public void shareImage(final Activity act, final String url, ShareCallback mCallback) {
        mAct = act;
        this.mCallback = mCallback;
        // The dialog is built anew for this share's Activity.
        shareDialog = null;

        // Picasso's get() loads synchronously and must not run on the main thread, so loading
        // happens on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap;

                    // A url beginning with "http" (which also matches "https") is fetched over the
                    // network; anything else is read as a local path, e.g. "/sdcard/a.png" becomes
                    // a File.
                    if(url.startsWith("http")) {
                        bitmap = Picasso.with(act).load(url).get();
                    } else {
                        File file = new File(url);
                        bitmap = Picasso.with(act).load(file).get();
                    }

                    // EventBus dispatches by event type, so this Bitmap reaches
                    // downloadImageFinish on the main thread. If loading throws, nothing is posted
                    // and the share fails.
                    EventBus.getDefault().post(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Reports through the shared result handler, which unregisters from EventBus
                    // and calls shareFailed.
                    shareResultCallback.onError(new FacebookException(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Only stores state and starts DownLoadVideo; the dialog is shown later by
     * downloadVideoFinish, which takes any String posted on the default EventBus as the local
     * video path.
     */
    public void shareVideo(Activity mAct, final String url, ShareCallback mCallback) {
        this.mAct = mAct;
        this.mCallback = mCallback;
        shareDialog = null;

        DownLoadVideo.download(mAct, url);
    }

    /**
     * Runs on the main thread because ShareDialog shows UI. It uses the Activity saved by the last
     * shareImage or shareVideo call, which also drops the previous share's dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadImageFinish(final Bitmap bm) {
        // Because both share methods null the dialog, a new one bound to the current mAct is built
        // here for each share.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(mAct);
        }

        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        // Registered each time so the freshly built dialog reports into shareResultCallback.
        shareDialog.registerCallback(mCallbackManager,
                shareResultCallback);

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bm)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        } else {
            // When the photo dialog cannot be shown, the user is logged in first and the same
            // bitmap is shared from the login success handler. Login cancel or error ends the
            // share as cancelled or failed.
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            UniuSDkLoger.e(TAG, "LoginManager-->registerCallback-->onSuccess");
                            SharePhoto loginPhoto = new SharePhoto.Builder()
                                    .setBitmap(bm)
                                    .build();
                            SharePhotoContent loginContent = new SharePhotoContent.Builder()
                                    .addPhoto(loginPhoto)
                                    .build();
                            shareDialog.show(loginContent);
                        }

                        @Override
                        public void onCancel() {
                            UniuSDkLoger.e(TAG, "LoginManager-->registerCallback-->onCancel");
                            shareResultCallback.onCancel();
                        }

                        @Override
                        public void onError(FacebookException e) {
                            UniuSDkLoger.e(TAG, "LoginManager-->registerCallback-->onError " + e.getMessage());
                            shareResultCallback.onError(e);
                        }
                    });
            // Starts a login asking only for public_profile; its result comes back through
            // onActivityResult into mCallbackManager, which then runs the handler registered
            // above.
            LoginManager.getInstance().logInWithReadPermissions(mAct,
                    Arrays.asList("public_profile"));
        }
    }

    /**
     * Mirrors downloadImageFinish for a local video file but has no login branch, so when
     * ShareDialog.canShow returns false no dialog is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadVideoFinish(final String path) {
        if(shareDialog == null) {
            shareDialog = new ShareDialog(mAct);
        }

        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        shareDialog.registerCallback(mCallbackManager,
                shareResultCallback);

        if (ShareDialog.canShow(ShareVideoContent.class)) {
            Uri videoFileUri = Uri.fromFile(new File(path));
            ShareVideo shareVideo = new ShareVideo.Builder()
                    .setLocalUrl(videoFileUri)
                    .build();
            ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                    .setVideo(shareVideo)
                    .build();

            shareDialog.show(shareVideoContent);
        }
    }

    /**
     * Shared result handler for both dialogs and for image-load and login failures; each branch
     * first unregisters the singleton so no stray Bitmap or String events are handled between
     * shares, then maps the outcome to one ShareCallback method.
     */
    private FacebookCallback<Sharer.Result> shareResultCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            UniuSDkLoger.e(TAG, "onCancel");
            if(EventBus.getDefault().isRegistered(mInstance))
                EventBus.getDefault().unregister(mInstance);
            // mCallback is set only by a share method, so one must have run before any result
            // arrives here.
            mCallback.shareCancel();
        }

        @Override
        public void onError(FacebookException error) {
            UniuSDkLoger.e(TAG, "error-->" + error.getMessage());
            if(EventBus.getDefault().isRegistered(mInstance))
                EventBus.getDefault().unregister(mInstance);
            mCallback.shareFailed();
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            UniuSDkLoger.e(TAG, "onSuccess");
            if(EventBus.getDefault().isRegistered(mInstance))
                EventBus.getDefault().unregister(mInstance);
            mCallback.shareSuccess();
        }
    };

    // Like shareResultCallback, but a cancelled share is reported as a failure
    private FacebookCallback<Sharer.Result> failOnCancelCallback =
            new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                    UniuSDkLoger.e(TAG, "onCancel");
                    if(EventBus.getDefault().isRegistered(mInstance))
                        EventBus.getDefault().unregister(mInstance);
                    mCallback.shareFailed();
                }

                @Override
                public void onError(FacebookException error) {
                    UniuSDkLoger.e(TAG, "error-->" + error.getMessage());
                    if(EventBus.getDefault().isRegistered(mInstance))
                        EventBus.getDefault().unregister(mInstance);
                    mCallback.shareFailed();
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    UniuSDkLoger.e(TAG, "onSuccess");
                    if(EventBus.getDefault().isRegistered(mInstance))
                        EventBus.getDefault().unregister(mInstance);
                    mCallback.shareSuccess();
                }
            };

    /**
     * Must be called from the host Activity's onActivityResult so dialog and login results reach
     * their callbacks; calls made before the first share are ignored because the manager is still
     * null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
