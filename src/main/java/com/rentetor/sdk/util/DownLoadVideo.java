package com.rentetor.sdk.util;

import android.app.Activity;
import android.net.Uri;

import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Brings a video to share into app storage and posts its local path (a String) on the default
 * EventBus, where FacebookShare.downloadVideoFinish picks it up.
 */
public class DownLoadVideo {
    private static final String TAG = "DownLoadVideo";
    private static final String DEFAULT_NAME = "share_video.mp4";
    private static OkHttpClient client;

    /**
     * An http(s) url is fetched off the main thread and the saved file's path posted; anything else
     * is taken as a local path and posted as it is. A failed download is only logged.
     */
    public static void download(Activity activity, final String url) {
        // Both http and https urls start with "http"; anything else is posted unchanged as a local
        // path. A null url throws here.
        if (!url.startsWith("http")) {
            EventBus.getDefault().post(url);
            return;
        }
        // getExternalFilesDir gives null when external storage is not available, so internal
        // storage is used instead.
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        // A url with no last path segment saves as DEFAULT_NAME. A later download with the same
        // name overwrites the earlier file.
        String name = Uri.parse(url).getLastPathSegment();
        final File target = new File(dir, StringUtil.isEmpty(name) ? DEFAULT_NAME : name);
        ThreadPoolManager.sharedManager().start(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, target);
                    EventBus.getDefault().post(target.getAbsolutePath());
                } catch (IOException e) {
                    // Removes a partly written file so a failed download leaves nothing behind.
                    target.delete();
                    UniuSDkLoger.e(TAG, "download failed: " + e.getMessage());
                }
            }
        });
    }

    private static void fetch(String url, File target) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // The call runs synchronously; download only reaches this from the pool thread.
        Response response = getClient().newCall(request).execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            // Closing the response frees the connection whether the copy succeeds or throws.
            response.close();
        }
    }

    /**
     * One shared client, created lazily. synchronized so two first downloads cannot build two
     * clients.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
