/*
 * Holds a user's profile fields; only the coin count is readable, and getCoins may return null.
 */
package com.evvarel.photo.repair.main.core.model;

public final class UserUpdataData {
    private Long uid;
    private String phone;
    private String nickname;
    private String head_pic;
    private String email;
    private Integer coins;
    private String country;
    private String birthday;

    public final Integer getCoins() {
        return this.coins;
    }
}
