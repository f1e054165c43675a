/*
 * Holds a bill's order, scene, goods, vendor, amount, timing, cart and token fields; only body can
 * be read back, through getBody.
 */
package com.dalnonia.alipay;

public final class BillAliPayModel {
    private String custom_oid;

    public final String getBody() {
        return body;
    }

    private String scene;

    private String goods_name;

    private String vendor;

    private String amount;

    private String body;

    private Long create_time;

    private Long cart;

    private String token;
}
