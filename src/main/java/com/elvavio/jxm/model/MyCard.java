/*
 * Holds a card's number, bank name, bankProvice value, two limits and logo value as six mutable
 * text fields. It carries the same fields as Card minus the two limit-number fields and cardId,
 * and nothing here converts between the two classes.
 */
package com.elvavio.jxm.model;

public class MyCard {
    private String cardNo;
    private String bankName;
    private String bankProvice;
    private String transactLimit;
    /**
     * Like transactLimit, this is kept only as text, with no numeric twin in this class.
     */
    private String dailyLimit;
    private String bankLogo;

    /**
     * Leaves all six fields null until setters run.
     */
    public MyCard() {
    }

    /**
     * Prints fields in declaration order, with nulls shown as 'null'.
     */
    @Override
    public String toString() {
        return "MyCard{" +
                "cardNo='" + cardNo + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankProvice='" + bankProvice + '\'' +
                ", transactLimit='" + transactLimit + '\'' +
                ", dailyLimit='" + dailyLimit + '\'' +
                ", bankLogo='" + bankLogo + '\'' +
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

    public String getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(String dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    /**
     * Takes six String parameters in field order, so passing dailyLimit where transactLimit
     * belongs compiles and stores the two values swapped.
     */
    public MyCard(String cardNo, String bankName, String bankProvice, String transactLimit, String dailyLimit, String bankLogo) {
        this.cardNo = cardNo;
        this.bankName = bankName;
        this.bankProvice = bankProvice;
        this.transactLimit = transactLimit;
        this.dailyLimit = dailyLimit;
        this.bankLogo = bankLogo;
    }
}
