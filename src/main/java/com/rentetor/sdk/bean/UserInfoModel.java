/*
 * Gson target for the account server's response: @SerializedName maps each capitalised JSON key,
 * such as "UId" or "Token", to a field. All fields are Strings, Code included, so a numeric code
 * in the JSON is read as text. Success and rejection share this one shape, and which fields are
 * filled depends on the answer.
 */
package com.rentetor.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Logged-in account as the account server returns it; Code and Message are set when the server
 * rejects the request.
 */
public class UserInfoModel {
    /**
     * Keys must match the server's JSON exactly, case included; Gson ignores the Java field names
     * once a SerializedName is given.
     */
    @SerializedName("UId")
    private String uId;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("Token")
    private String token;
    @SerializedName("UserType")
    private String userType;
    @SerializedName("ChangedPassword")
    private String changedPassword;
    @SerializedName("BindType")
    private String bindType;
    @SerializedName("Email")
    private String email;
    /**
     * Code and Message have getters but no setters, so only deserialisation fills them.
     */
    @SerializedName("Code")
    private String code;
    @SerializedName("Message")
    private String message;

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getChangedPassword() {
        return changedPassword;
    }

    public void setChangedPassword(String changedPassword) {
        this.changedPassword = changedPassword;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Logged by the login flows; the token is left out.
     */
    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes, e.g. Email='null', so an absent value
        // and the literal text "null" look alike.
        return "UserInfoModel{UId='" + uId + "', UserName='" + userName + "', UserType='" + userType
                + "', ChangedPassword='" + changedPassword + "', BindType='" + bindType
                + "', Email='" + email + "', Code='" + code + "', Message='" + message + "'}";
    }
}
