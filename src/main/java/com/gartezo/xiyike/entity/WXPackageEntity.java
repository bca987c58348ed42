/*
 * Holds a set of payment parameters as plain public string fields with no behaviour of its own.
 */
package com.gartezo.xiyike.entity;

/**
 * 微信支付参数
 */
public class WXPackageEntity {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
