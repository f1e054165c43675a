/*
 * Holds one purchase record: order number, goods name, order time, creation time, price and coin
 * count, of which only creation time, coins and price are readable.
 */
package com.evvarel.photo.repair.mine.model;

public final class BuyHistoryModel {

    public final Long getCreateTime() {
        return create_time;
    }

    public final Integer getOrderCoins() {
        return order_coins;
    }

    public final Double getOrderPrice() {
        return order_price;
    }

    private Long create_time;

    private String order_no;
    private String goods_name;
    private String order_time;
    private Double order_price;
    private Integer order_coins;

}
