/*
 * Holds the logged-in user's details: an id, an authorization string, a phone number, a coin count
 * and a first-register flag. Every field is a nullable reference, and only the coin count can be
 * changed through a method.
 */
package com.evvarel.photo.repair.main.core.model;

public final class UserData {

    private Integer user_id;
    private String authorization;
    private String phone;
    private Integer coins;
    private Integer is_first_register;

    public final String getAuthorization() {
        return this.authorization;
    }


    public final Integer getCoins() {
        return this.coins;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final Integer getUserId() {
        return this.user_id;
    }

    public final Integer getIsFirstRegister() {
        return this.is_first_register;
    }

    public final void setCoins(Integer coins) {
        this.coins = coins;
    }
}
