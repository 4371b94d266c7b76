/*
 * Holds one bank's code, name and two limits as a mutable bean. It is filled either through the
 * four-argument constructor or field by field through setters after the empty constructor.
 */
package com.elvavio.jxm.model;

public class BankInfo {
    private String bankCode;
    private String bankName;
    /**
     * Limits stay as raw text, and nothing here parses or checks them, so any numeric comparison
     * must parse them first.
     */
    private String transactLimit;
    private String dailyLimit;

    @Override
    public String toString() {
        return "BankInfo{" +
                "bankCode='" + bankCode + '\'' +
                ", bankName='" + bankName + '\'' +
                ", transactLimit='" + transactLimit + '\'' +
                ", dailyLimit='" + dailyLimit + '\'' +
                '}';
    }

    /**
     * Arguments are taken in field order, and all four are Strings, so swapping two compiles
     * without warning.
     */
    public BankInfo(String bankCode, String bankName, String transactLimit, String dailyLimit) {
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.transactLimit = transactLimit;
        this.dailyLimit = dailyLimit;
    }

    /**
     * Leaves every field null, and toString then prints each one as 'null'.
     */
    public BankInfo() {
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getTransactLimit() {
        return transactLimit;
    }

    public void setTransactLimit(String transactLimit) {
        this.transactLimit = transactLimit;
    }

    public String getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(String dailyLimit) {
        this.dailyLimit = dailyLimit;
    }
}
