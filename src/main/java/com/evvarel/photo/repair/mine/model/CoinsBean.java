/*
 * Describes one purchasable coin package, pairing its name, price and currency with a LicenseType.
 * Instances are immutable and get value equality, hashing and a readable dump over all seven
 * fields.
 */
package com.evvarel.photo.repair.mine.model;

import kotlin.jvm.internal.Intrinsics;

public final class CoinsBean {

    private final int id;

    public final String getGoodsPrice() {
        return goods_price;
    }

    public final int getId() {
        return this.id;
    }

    public final LicenseType getLicenseType() {
        return this.license_type;
    }

    private final String create_time;
    private final String goods_name;
    private final String goods_price;
    private final String goods_currency;
    private final int license_type_id;
    private final LicenseType license_type;

    /**
     * Stores each argument as given, with no checks, so null strings or a null license type are
     * kept as they are.
     */
    public CoinsBean(int id, int license_type_id, String create_time, String goods_name, String goods_price, String goods_currency, LicenseType license_type) {
        super();
        this.id = id;
        this.license_type_id = license_type_id;
        this.create_time = create_time;
        this.goods_name = goods_name;
        this.goods_price = goods_price;
        this.goods_currency = goods_currency;
        this.license_type = license_type;
    }

    /**
     * Two beans are equal only when all seven fields match. The two ints are compared first, then
     * the strings and the license type through Intrinsics.areEqual, which treats two nulls as
     * equal and otherwise calls equals, so license types compare by their own id, coins and cycle.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CoinsBean)) {
            return false;
        } else {
            CoinsBean bean = (CoinsBean)other;
            if (this.id != bean.id) {
                return false;
            } else if (this.license_type_id != bean.license_type_id) {
                return false;
            } else if (!Intrinsics.areEqual(this.create_time, bean.create_time)) {
                return false;
            } else if (!Intrinsics.areEqual(this.goods_name, bean.goods_name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.goods_price, bean.goods_price)) {
                return false;
            } else if (!Intrinsics.areEqual(this.goods_currency, bean.goods_currency)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.license_type, bean.license_type);
            }
        }
    }

    /**
     * Folds the fields in the same order equals checks them, multiplying by 31 between each, so
     * equal beans hash alike; for example id 1 and license_type_id 2 give (1*31+2)*31 = 1023
     * before the create_time hash is added.
     */
    @Override
    public int hashCode() {
        int result = this.id;
        result = (result * 31 + this.license_type_id) * 31;
        String value = (this.create_time);

        result = (result + (value.hashCode())) * 31;
        value = this.goods_name;

        result = (result + (value.hashCode())) * 31;
        value = this.goods_price;
        result = (result + (value.hashCode())) * 31;
        value = this.goods_currency;
        result = (result + (value.hashCode())) * 31;
        LicenseType type = this.license_type;

        return (result + type.hashCode());
    }

    /**
     * Prints the field names as they are spelled in the class, shows nulls as "null", and shows
     * the license type through its own toString.
     */
    @Override
    public String toString() {
        int idValue = this.id;
        int licenseTypeId = this.license_type_id;
        String createTime = this.create_time;

        String goodsName = this.goods_name;

        String goodsPrice = this.goods_price;

        String goodsCurrency = this.goods_currency;

        LicenseType licenseType = this.license_type;
        return "CoinsBean(id=" + idValue + ", license_type_id=" + licenseTypeId + ", create_time=" + createTime + ", goods_name=" + goodsName + ", goods_price=" + goodsPrice + ", goods_currency=" + goodsCurrency + ", license_type=" + licenseType + ")";
    }

}
