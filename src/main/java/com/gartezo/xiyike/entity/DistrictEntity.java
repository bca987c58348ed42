/*
 * Plain record for one district: its code, display name and ID.
 */
package com.gartezo.xiyike.entity;

public class DistrictEntity {

    public String Code;//":"鼓001",
    public String Name;//":"鼓楼区",
    public String DistrictID;//":"鼓楼区区ID"

}
