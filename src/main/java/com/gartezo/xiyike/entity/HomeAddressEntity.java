/*
 * Plain record for one delivery address of a member, with a toString for logging.
 */
package com.gartezo.xiyike.entity;

/**
 * <P> 家庭地址实体类
 */
public class HomeAddressEntity {

    public String vipAddressID;// 地址ID",
    public String vipid;// "VIP编号",
    public String linkMan;// "联系人",
    public String linkTel;// "联系电话",
    public String cityID;// "城市编号",
    public String parentCityID;// "区县所属城市编号",
    public String districtName;// "区县名称",
    public String address;// "详细地址",
    /**
     * Held as a String, so the default test is a text comparison such as "1".equals(isDefault),
     * under which a null value counts as not default.
     */
    public String isDefault;// "1默认0非默认地址",
    public String province; // 省份名
    public String cityName;// 市名
    @Override
    public String toString() {
        // Prints every field except parentCityID.
        return "HomeAddressEntity [vipAddressID=" + vipAddressID + ", vipid=" + vipid + ", linkMan=" + linkMan
                + ", linkTel=" + linkTel + ", cityID=" + cityID + ", districtName=" + districtName + ", address="
                + address + ", isDefault=" + isDefault + ", province=" + province + ", cityName=" + cityName + "]";
    }


}
