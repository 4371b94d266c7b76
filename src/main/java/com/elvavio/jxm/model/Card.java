/*
 * Holds one card's number, bank details, limits, logo value and id as mutable text fields. Each
 * limit appears twice, as transactLimit/transactLimitNumber and dailyLimit/dailyLimitNumber, and
 * the class keeps the two of each pair independent, so setting one never updates the other.
 * Instances come either from the nine-argument constructor or from the empty one followed by
 * setters.
 */
package com.elvavio.jxm.model;

public class Card {
    private String cardNo;
    private String bankName;
    private String bankProvice;
    /**
     * This pair and the daily pair below are stored side by side with no conversion between them,
     * and each setter touches only its own field.
     */
    private String transactLimit;
    private String transactLimitNumber;
    private String dailyLimit;
    private String dailyLimitNumber;
    private String bankLogo;
    private String cardId;

    /**
     * Takes nine String parameters in field order, so a swapped argument compiles silently, and
     * each call site must match this order exactly.
     */
    public Card(String cardNo, String bankName, String bankProvice, String transactLimit, String transactLimitNumber, String dailyLimit, String dailyLimitNumber, String bankLogo, String cardId) {
        this.cardNo = cardNo;
        this.bankName = bankName;
        this.bankProvice = bankProvice;
        this.transactLimit = transactLimit;
        this.transactLimitNumber = transactLimitNumber;
        this.dailyLimit = dailyLimit;
        this.dailyLimitNumber = dailyLimitNumber;
        this.bankLogo = bankLogo;
        this.cardId = cardId;
    }

    /**
     * Leaves all nine fields null until setters run.
     */
    public Card() {
    }

    /**
     * Prints every field in declaration order, each wrapped in single quotes, so a null field
     * shows as 'null'.
     */
    @Override
    public String toString() {
        return "Card{" +
                "cardNo='" + cardNo + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankProvice='" + bankProvice + '\'' +
                ", transactLimit='" + transactLimit + '\'' +
                ", transactLimitNumber='" + transactLimitNumber + '\'' +
                ", dailyLimit='" + dailyLimit + '\'' +
                ", dailyLimitNumber='" + dailyLimitNumber + '\'' +
                ", bankLogo='" + bankLogo + '\'' +
                ", cardId='" + cardId + '\'' +
                '}';
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankProvice() {
        return bankProvice;
    }

    public void setBankProvice(String bankProvice) {
        this.bankProvice = bankProvice;
    }

    public String getTransactLimit() {
        return transactLimit;
    }

    public void setTransactLimit(String transactLimit) {
        this.transactLimit = transactLimit;
    }

    public String getTransactLimitNumber() {
        return transactLimitNumber;
    }

    public void setTransactLimitNumber(String transactLimitNumber) {
        this.transactLimitNumber = transactLimitNumber;
    }

    public String getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(String dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public String getDailyLimitNumber() {
        return dailyLimitNumber;
    }

    public void setDailyLimitNumber(String dailyLimitNumber) {
        this.dailyLimitNumber = dailyLimitNumber;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
