/*
 * Holds a user id, an invest status and a bonus value as three independent text fields. They are
 * set by the constructor or by setters, with no validation.
 */
package com.elvavio.jxm.model;

public class Inv {
     private String userId;
     private String investStatus;
     /**
      * The bonus stays a String, so a total over several instances requires parsing each value.
      */
     private String userBonus;

    public Inv() {
    }

    @Override
    public String toString() {
        return "Inv{" +
                "userId='" + userId + '\'' +
                ", investStatus='" + investStatus + '\'' +
                ", userBonus='" + userBonus + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInvestStatus() {
        return investStatus;
    }

    public void setInvestStatus(String investStatus) {
        this.investStatus = investStatus;
    }

    public String getUserBonus() {
        return userBonus;
    }

    public void setUserBonus(String userBonus) {
        this.userBonus = userBonus;
    }

    /**
     * Order is userId, investStatus, userBonus, and all three are Strings, so a swap compiles.
     */
    public Inv(String userId, String investStatus, String userBonus) {
        this.userId = userId;
        this.investStatus = investStatus;
        this.userBonus = userBonus;
    }
}
