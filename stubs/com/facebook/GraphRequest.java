// Stand-in for Facebook's SDK (com.facebook.GraphRequest): the Graph API "me" request. It answers
// with the account a test set through LoginManager.setAccount when the request's token is that
// account's token, and with an error otherwise.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main looper. Only the fields named in the "fields" parameter (comma
     * separated, default "id,name") that the account has are returned.
     */
    public void executeAsync() {
        final JSONObject account = LoginManager.getAccountFields(accessToken.getToken());
        final String fields = parameters.getString("fields", "id,name");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.onCompleted(null, new GraphResponse(
                            new FacebookRequestError("Invalid OAuth access token.")));
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    for (String field : fields.split(",")) {
                        String name = field.trim();
                        if (account.has(name)) {
                            object.put(name, account.get(name));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(object, new GraphResponse(null));
            }
        });
    }
}
