/*
 * Plain mutable holder for one payment request: every field starts null or 0, is filled through
 * its setter and read back through its getter. Amount, ids and the two pay switches are kept as
 * Strings, so nothing here parses or checks them; gemsCount and vipLevel are the only int fields.
 */
package com.rentetor.bridge.bean;

/**
 * Payment request sent by the game as JSON and passed on to the channel's pay.
 */
public class PayParams {
    /**
     * Pay-channel switch kept as text; OrderInfo holds the field of the same name as an int.
     */
    private String openGooglePay;
    private String openMolPay;
    /**
     * Amount as text, exactly as given; no currency or decimal format is imposed here.
     */
    private String money;
    private String productId;
    private String productName;
    /**
     * Order id as the game supplies it; nothing here generates or checks it.
     */
    private String orderId;
    private String accountId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String danceClubName;
    /**
     * Stays 0 unless setGemsCount is called, as does vipLevel.
     */
    private int gemsCount;
    private int vipLevel;
    private String deviceId;
    /**
     * Free-form extra text, carried along unchanged.
     */
    private String extString;

    public String getOpenGooglePay() {
        return openGooglePay;
    }

    public void setOpenGooglePay(String openGooglePay) {
        this.openGooglePay = openGooglePay;
    }

    public String getOpenMolPay() {
        return openMolPay;
    }

    public void setOpenMolPay(String openMolPay) {
        this.openMolPay = openMolPay;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setDanceClubName(String danceClubName) {
        this.danceClubName = danceClubName;
    }

    public void setGemsCount(int gemsCount) {
        this.gemsCount = gemsCount;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtString() {
        return extString;
    }

    public void setExtString(String extString) {
        this.extString = extString;
    }
}
