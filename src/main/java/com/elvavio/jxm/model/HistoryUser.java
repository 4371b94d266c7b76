/*
 * Records one account's investment amount and start time as three text fields. It is built either
 * by the three-argument constructor or by the empty one plus setters.
 */
package com.elvavio.jxm.model;

public class HistoryUser {

    private String userAccount;
    private String investAmount;
    /**
     * Stored as given, with no date format checked or enforced.
     */
    private String startTime;

    /**
     * Leaves all three fields null.
     */
    public HistoryUser() {
    }

    @Override
    public String toString() {
        return "HistoryUser{" +
                "userAccount='" + userAccount + '\'' +
                ", investAmount='" + investAmount + '\'' +
                ", startTime='" + startTime + '\'' +
                '}';
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(String investAmount) {
        this.investAmount = investAmount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Arguments come in field order: account, then amount, then start time.
     */
    public HistoryUser(String userAccount, String investAmount, String startTime) {
        this.userAccount = userAccount;
        this.investAmount = investAmount;
        this.startTime = startTime;
    }
}
