/*
 * Holds a user's id, name and bonus as three text fields. They are set through the constructor or
 * setters, without checks.
 */
package com.elvavio.jxm.model;

public class Invitee {
    private String userId;
    private String userName;
    /**
     * Kept as text, so summing bonuses across instances means parsing each one first.
     */
    private String userBonus;

    public Invitee() {
    }

    @Override
    public String toString() {
        return "Invitee{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userBonus='" + userBonus + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserBonus() {
        return userBonus;
    }

    public void setUserBonus(String userBonus) {
        this.userBonus = userBonus;
    }

    /**
     * Parameters follow field order, whereas the empty constructor above leaves all three fields
     * null.
     */
    public Invitee(String userId, String userName, String userBonus) {
        this.userId = userId;
        this.userName = userName;
        this.userBonus = userBonus;
    }
}
