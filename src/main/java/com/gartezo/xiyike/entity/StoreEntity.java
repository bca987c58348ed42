/*
 * Plain record for one store: contact details, images, brand text and distance, with a toString
 * that prints every field.
 */
package com.gartezo.xiyike.entity;

import java.util.List;

public class StoreEntity {

    public String StoreID;//":"4c9d4297522b40c5ae70161161f9e416",
    public String ImageURL;// 店铺图片地址
    public String StoreName;//":"小西街店",
    public String Tel;// 店铺电话
    public String TypeCode;//":"001"店铺Code,
    public List<ImageEntity> ImageList;
    /**
     * A String here, so ordering by it compares text: "10" sorts before "2".
     */
    public String DisplayIndex;//":1,
    public String Address;// 店铺地址
    public String Description;//":"由麻省理工学院提出并倡导的一系列专门针对低收入国家（也称不发达国家或发展中国家）和地区的计算机维护设备和编程灌输式教学方法，它也同时是一个电脑资源呼吁行动联合发起组织的名称，这个组织是由一群智囊组成的，例如麻省理工学院媒体实验室的创始人尼古拉斯·尼葛洛庞帝、教育专家瑟摩·派普特、电脑天才艾伦·凯以及以色列理工学院教授纳西尼·伯勒一夫",
    public String BrandStory;//":"智能卡品牌故事",
    public String BrandRelation;//":"智能卡品牌简介",
    public String Distance;
    public String DistanceDesc;
    /**
     * The coordinates are strings and need parsing, for instance with Double.parseDouble, before
     * any arithmetic; a null or blank value throws there.
     */
    public String longitude;
    public String dimension;


    @Override
    public String toString() {
        // The ImageList part is rendered through List.toString, which calls each element's
        // toString.
        return "StoreEntity [StoreID=" + StoreID + ", ImageURL=" + ImageURL + ", StoreName=" + StoreName + ", Tel="
                + Tel + ", TypeCode=" + TypeCode + ", ImageList=" + ImageList + ", DisplayIndex=" + DisplayIndex
                + ", Address=" + Address + ", Description=" + Description + ", BrandStory=" + BrandStory
                + ", BrandRelation=" + BrandRelation + ", Distance=" + Distance + ", DistanceDesc=" + DistanceDesc
                + ", longitude=" + longitude + ", dimension=" + dimension + "]";
    }
}
