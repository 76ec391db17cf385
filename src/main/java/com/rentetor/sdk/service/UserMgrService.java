package com.rentetor.sdk.service;

import com.google.gson.JsonElement;
import com.rentetor.sdk.bean.UserInfoModel;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Account server calls. subPath is relative to the account server URL and may hold slashes
 * ("Guest/GuestLogin"); the SDK language goes in the "language" header; the body is JSON.
 */
public interface UserMgrService {

    /**
     * encoded = true keeps the slashes in subPath as path separators instead of escaping them to
     * %2F. login parses the answer into UserInfoModel; ToPost is for callers that need the raw
     * JSON.
     */
    @POST("{subPath}")
    Observable<UserInfoModel> login(@Path(value = "subPath", encoded = true) String subPath,
                                    @Header("language") String language,
                                    @Body RequestBody body);

    /**
     * The answer comes back as a Gson tree, so its toString() is the server's JSON.
     */
    @POST("{subPath}")
    Observable<JsonElement> ToPost(@Path(value = "subPath", encoded = true) String subPath,
                                   @Header("language") String language,
                                   @Body RequestBody body);
}
