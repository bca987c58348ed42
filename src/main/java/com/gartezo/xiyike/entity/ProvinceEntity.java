/*
 * Plain record for one city entry with its province and school.
 */
package com.gartezo.xiyike.entity;

public class ProvinceEntity {
    public String CityID; //城市ID
    public String CityCode; //城市编号
    public String CityName; //城市名字
    public String Province; //省份
    public String School;
}
