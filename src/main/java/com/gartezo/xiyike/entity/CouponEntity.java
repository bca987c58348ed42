/*
 * Plain public-field record for one coupon; ParValue, Status and CouponCount are numeric, the rest
 * strings.
 */
package com.gartezo.xiyike.entity;

public class CouponEntity {

    public String CouponCode;
    public String CouponPassword;
    public double ParValue;
    public int Status;
    public String CouponID;
    public String CouponTypeName;
    public String CouponDesc;
    public String EndDate;
    public int CouponCount;


}
