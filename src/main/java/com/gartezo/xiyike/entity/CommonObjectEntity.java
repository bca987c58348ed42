/*
 * Generic Gson envelope for list-style service replies: the top-level fields carry the status, and
 * Data or content holds a Content whose lists all use the caller's element type. Two status shapes
 * are mapped side by side, ResultCode/Message/IsSuccess and a lowercase code, so one class can
 * parse either reply form. Keys missing from a reply leave their fields at the Java default, null
 * or 0 or false. A caller reads the status, then uses the one getter that matches the list key its
 * request returns.
 */
package com.gartezo.xiyike.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/*
获取各种json  列表  封装类
*/
public class CommonObjectEntity<T> {

    /**
     * Numeric status of the capitalised reply form; stays 0 when a reply only carries the
     * lowercase code key.
     */
    @Expose
    @SerializedName("ResultCode")
    public int resultCode;

    @Expose
    @SerializedName("Message")
    public String message;

    @Expose
    @SerializedName("IsSuccess")
    public boolean isSuccess;

    @Expose
    @SerializedName("Data")
    public Content<T> data;


    /**
     * Status of the lowercase reply form, read as a String, unlike the int ResultCode above.
     */
    @Expose
    @SerializedName("code")
    public String code;

    /**
     * Same Content type as Data; which of the two is non-null depends on whether the reply names
     * its payload Data or content.
     */
    @Expose
    @SerializedName("content")
    public Content<T> content;

    /**
     * Every list shares one element type, so a reply is parsed with T set to the entity of the
     * list it actually carries; lists whose keys are absent stay null rather than empty.
     */
    public class Content<T> {

        /**
         * Bound to the OrderList key even though its accessors are named getDataList and
         * setDataList.
         */
        @Expose
        @SerializedName("OrderList")
        private List<T> dataList;

        @Expose
        @SerializedName("provinceList")
        private List<T> provinceList;

        @Expose
        @SerializedName("cityList")
        private List<T> cityList;

        @Expose
        @SerializedName("VipCardTypeList")
        private List<T> vipCardTypeList;

        @Expose
        @SerializedName("MemberRankList")
        private List<T> MemberRankList;

        @Expose
        @SerializedName("CouponList")
        private List<T> CouponList;

        @Expose
        @SerializedName("paymentList")
        private List<T> paymentList;

        @Expose
        @SerializedName("FamilyMembers")
        private List<T> FamilyMembers;

        @Expose
        @SerializedName("itemList")
        private List<T> itemList;

        @Expose
        @SerializedName("StoreListInfo")
        private List<T> StoreListInfo;

        @Expose
        @SerializedName("EventPicList")
        private List<T> EventPicList;

        /**
         * Single object under MemberInfo rather than a list, read directly because it has no
         * accessor.
         */
        @Expose
        @SerializedName("MemberInfo")
        public T bean;


        /**
         * Getters return the stored list itself and setters swap the reference, so changes made
         * through either are seen by every holder of this Content.
         */
        public List<T> getMemberRankList() {
            return MemberRankList;
        }

        public void setMemberRankList(List<T> memberRankList) {
            MemberRankList = memberRankList;
        }


        public List<T> getDataList() {
            return dataList;
        }


        public void setDataList(List<T> dataList) {
            this.dataList = dataList;
        }


        public List<T> getVipCardTypeList() {
            return vipCardTypeList;
        }

        public void setVipCardTypeList(List<T> vipCardTypeList) {
            this.vipCardTypeList = vipCardTypeList;
        }


        public List<T> getProvinceList() {
            return provinceList;
        }


        public void setProvinceList(List<T> provinceList) {
            this.provinceList = provinceList;
        }

        public List<T> getCityList() {
            return cityList;
        }

        public void setCityList(List<T> cityList) {
            this.cityList = cityList;
        }

        public List<T> getCouponList() {
            return CouponList;
        }

        public void setCouponList(List<T> couponList) {
            CouponList = couponList;
        }

        public List<T> getPaymentList() {
            return paymentList;
        }

        public void setPaymentList(List<T> paymentList) {
            this.paymentList = paymentList;
        }

        public List<T> getFamilyMembers() {
            return FamilyMembers;
        }

        public void setFamilyMembers(List<T> familyMembers) {
            FamilyMembers = familyMembers;
        }

        public List<T> getItemList() {
            return itemList;
        }

        public void setItemList(List<T> itemList) {
            this.itemList = itemList;
        }

        public List<T> getStoreListInfo() {
            return StoreListInfo;
        }

        public void setStoreListInfo(List<T> storeListInfo) {
            StoreListInfo = storeListInfo;
        }

        public List<T> getEventPicList() {
            return EventPicList;
        }

        public void setEventPicList(List<T> eventPicList) {
            EventPicList = eventPicList;
        }


    }
}
