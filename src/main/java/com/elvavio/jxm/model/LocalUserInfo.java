/*
 * Holds a user's id, role, invite code, session id, bind-result message and first phone as
 * Serializable text fields, so an instance can be written out and read back with Java
 * serialization. Two full constructors exist: the six-argument one fills every field, while the
 * five-argument one leaves firstPhone null.
 */
package com.elvavio.jxm.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and changing
 * its fields or methods makes previously serialized instances unreadable.
 */
public class LocalUserInfo implements Serializable{


    private String userId;
    private String role;
    private String inviteCode;
    private String jsessionid;
    private String bindResultMsg;
    private String firstPhone;

    @Override
    public String toString() {
        return "LocalUserInfo{" +
                "userId='" + userId + '\'' +
                ", role='" + role + '\'' +
                ", inviteCode='" + inviteCode + '\'' +
                ", jsessionid='" + jsessionid + '\'' +
                ", bindResultMsg='" + bindResultMsg + '\'' +
                ", firstPhone='" + firstPhone + '\'' +
                '}';
    }

    /**
     * All six parameters are Strings in field order, so swapped arguments compile silently.
     */
    public LocalUserInfo(String userId, String role, String inviteCode, String jsessionid, String bindResultMsg, String firstPhone) {
        this.userId = userId;
        this.role = role;
        this.inviteCode = inviteCode;
        this.jsessionid = jsessionid;
        this.bindResultMsg = bindResultMsg;
        this.firstPhone = firstPhone;
    }

    public String getFirstPhone() {
        return firstPhone;
    }

    public void setFirstPhone(String firstPhone) {
        this.firstPhone = firstPhone;
    }

    public String getBindResultMsg() {
        return bindResultMsg;
    }

    public void setBindResultMsg(String bindResultMsg) {
        this.bindResultMsg = bindResultMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    public void setJsessionid(String jsessionid) {
        this.jsessionid = jsessionid;
    }

    /**
     * Leaves all six fields null until setters run.
     */
    public LocalUserInfo() {
    }

    /**
     * Works like the six-argument form minus firstPhone, which stays null. For example, new
     * LocalUserInfo("7","r","c","s","m").getFirstPhone() returns null.
     */
    public LocalUserInfo(String userId, String role, String inviteCode, String jsessionid, String bindResultMsg) {
        this.userId = userId;
        this.role = role;
        this.inviteCode = inviteCode;
        this.jsessionid = jsessionid;
        this.bindResultMsg = bindResultMsg;
    }
}
