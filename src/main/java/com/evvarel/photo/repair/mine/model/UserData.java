/*
 * Holds a user's id, first-registration flag, coin count, authorization token and phone; every
 * getter returns a boxed or reference value that can be null.
 */
package com.evvarel.photo.repair.mine.model;

public final class UserData {

    public final String getAuthorization() {
        return authorization;
    }

    public final Integer getCoins() {
        return coins;
    }

    public final String getPhone() {
        return phone;
    }

    //是否首次注册
    private Integer is_first_register;


    //用户id
    private Integer user_id;

    //用户硬币数
    private Integer coins;

    //token
    private String authorization;

    //手机号
    private String phone;

    public final Integer getUserId() {
        return user_id;
    }

    public final Integer getIsFirstRegister() {
        return is_first_register;
    }

    /**
     * The only setter, so the coin balance can be replaced in place without rebuilding the object.
     */
    public final void setCoins(Integer coins) {
        this.coins = coins;
    }
}
