/*
 * Holds one login's account fields and serialises them as JSON in toString().
 */
package com.rentetor.bridge.bean;

import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {
    private static final String TAG = "LoginResult";
    private String cuid;
    private String cuname = "";
    private String channelid = "";
    private String token = "";
    private String email = "";

    /**
     * The four-argument form leaves email empty, so toString() writes "email":"".
     */
    public LoginResult(String cuid, String cuname, String channelid, String token) {
        this.cuid = cuid;
        this.cuname = cuname;
        this.channelid = channelid;
        this.token = token;
        this.email = "";
    }

    public LoginResult(String cuid, String cuname, String channelid, String token, String email) {
        this.cuid = cuid;
        this.cuname = cuname;
        this.channelid = channelid;
        this.token = token;
        this.email = email;
    }

    public String toString() {
        String resultJson = "";
        JSONObject json = new JSONObject();
        try {
            json.put("cuid", cuid);
            json.put("cuname", cuname);
            json.put("channelid", channelid);
            json.put("token", token);
            // idfa is always written as an empty string.
            json.put("idfa", "");
            // A null email and an empty email both become "", so the key is always present.
            if (email != null && !"".equals(email))
                json.put("email", email);
            else
                json.put("email", "");
            resultJson = json.toString();
            // Only cuid is logged, which keeps the token out of the log.
            UniuSDkLoger.e(TAG, "LoginSucCallU3D" + cuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }
}
