/*
 * Record for one payment option; flag starts false, and the other fields stay unset until filled.
 */
package com.gartezo.xiyike.entity;

public class PayMethoEntity {

    public boolean flag = false;
    public String paymentTypeId;
    public String paymentTypeName;
    public String logoUrl;
    public String paymentTypeCode;
    public int displayIndex;

}
