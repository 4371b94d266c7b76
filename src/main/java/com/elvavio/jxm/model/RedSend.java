/*
 * Holds one record of seven text values (two counts, an expiry time, a customer number, a status
 * code with its description, and a share URL), each readable and writable through a getter and a
 * setter. Unlike Product, it does not implement Serializable.
 */
package com.elvavio.jxm.model;

public class RedSend {
    /**
     * totalCount : 总数
     * surplusCount : 剩余数量
     * expiringTime : 过期时间
     * cid : 客户编号
     * status : 状态码
     * statusDesc : 状态描述
     * shareUrl : 分享url
     */

    private String totalCount;
    /**
     * Kept as text, like totalCount; nothing here keeps it at or below the total.
     */
    private String surplusCount;
    private String expiringTime;
    private String cid;
    private String status;
    private String statusDesc;
    private String shareUrl;

    /**
     * Leaves all seven fields null until setters run.
     */
    public RedSend() {
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null field prints as 'null'.
        return "RedSend{" +
                "totalCount='" + totalCount + '\'' +
                ", surplusCount='" + surplusCount + '\'' +
                ", expiringTime='" + expiringTime + '\'' +
                ", cid='" + cid + '\'' +
                ", status='" + status + '\'' +
                ", statusDesc='" + statusDesc + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                '}';
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getSurplusCount() {
        return surplusCount;
    }

    public void setSurplusCount(String surplusCount) {
        this.surplusCount = surplusCount;
    }

    public String getExpiringTime() {
        return expiringTime;
    }

    public void setExpiringTime(String expiringTime) {
        this.expiringTime = expiringTime;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Arguments are stored in declaration order with no checks; all are strings, so a swapped pair
     * still compiles.
     */
    public RedSend(String totalCount, String surplusCount, String expiringTime, String cid, String status, String statusDesc, String shareUrl) {
        this.totalCount = totalCount;
        this.surplusCount = surplusCount;
        this.expiringTime = expiringTime;
        this.cid = cid;
        this.status = status;
        this.statusDesc = statusDesc;
        this.shareUrl = shareUrl;
    }
}
