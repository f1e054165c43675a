/*
 * Holds a user's profile fields and coin balance; only the coin count is readable, returned as a
 * nullable Integer.
 */
package com.evvarel.photo.repair.mine.model;

public final class UserCoinData {

    //用户id
    private Long uid;

    //手机号
    private String phone;

    //邮箱
    private String email;

    //用户头像
    private String head_pic;

    //生日
    private String birthday;

    //昵称
    private String nickname;

    //用户硬币数
    private Integer coins;

    //国家代码
    private String country;

    public final Integer getCoins() {
        return coins;
    }
}
