/*
 * Mutable holder for one role's profile: server, role, profession, power, VIP level, a balance, a
 * party, and the device and account ids, each set by its own setter. Numeric fields are ints that
 * read as 0 until set, and String fields read as null. serverId, roleId and roleLevel are ints
 * here, while PayParams keeps the same values as text.
 */
package com.rentetor.bridge.bean;

/**
 * Role data reported by the game through setUserInfo.
 */
public class RoleInfoBean {
    private String excString;
    /**
     * Int server id; the server's display name travels separately in serverName.
     */
    private int serverId;
    private String serverName;
    private int roleId;
    private String roleName;
    /**
     * Int level; getRoleLevel returns 0 when it was never set.
     */
    private int roleLevel;
    private String professionId;
    private String professionName;
    private String gender;
    private int power;
    private int vipLevel;
    /**
     * balanceId, balanceName and balanceNum describe one balance as an id, a name and a number,
     * each set on its own.
     */
    private int balanceId;
    private String balanceName;
    private int balanceNum;
    /**
     * partyId, partyName, partyRoleId and partyRoleName are set one by one, and none is checked
     * against the others.
     */
    private int partyId;
    private String partyName;
    private int partyRoleId;
    private String partyRoleName;
    /**
     * Device id, spelled devideId in the field and in both accessors; a rename has to change all
     * three.
     */
    private String devideId;
    private String accountId;

    public void setExcString(String excString) {
        this.excString = excString;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setBalanceId(int balanceId) {
        this.balanceId = balanceId;
    }

    public void setBalanceName(String balanceName) {
        this.balanceName = balanceName;
    }

    public void setBalanceNum(int balanceNum) {
        this.balanceNum = balanceNum;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyRoleId(int partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getDevideId() {
        return devideId;
    }

    public void setDevideId(String devideId) {
        this.devideId = devideId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
