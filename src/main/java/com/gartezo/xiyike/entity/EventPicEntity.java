/*
 * Plain record for one home-page picture entry, with a toString that prints every field for
 * logging.
 */
package com.gartezo.xiyike.entity;

/**
 * <P> 首页展示图片实体类
 */
public class EventPicEntity {
    public String PicId;// "79737CE964134C1BB2DB46DEFAD4511D",
    public String PicName;// "套餐",
    public String PicUrl;// 图片地址
    public String ClickUrl;// "",
    public String StartDate;// "",
    public String EndDate;// "9999-12-31",
    /**
     * An int here, unlike the String DisplayIndex in StoreEntity, so ordering by it is numeric.
     */
    public int DisplayIndex;// 1,
    public String CreateDate;// "",
    public String Creator;// "",
    public String ModifyBy;// "",
    public String ModifyDate;// "",
    public int Status;// 1,
    public String PersistenceHandle;// ""

    @Override
    public String toString() {
        // Joins all thirteen fields in declaration order; a null field prints as the word null, so
        // a missing PicUrl shows as PicUrl=null.
        return "EventPicEntity [PicId=" + PicId + ", PicName=" + PicName + ", PicUrl=" + PicUrl + ", ClickUrl="
                + ClickUrl + ", StartDate=" + StartDate + ", EndDate=" + EndDate + ", DisplayIndex=" + DisplayIndex
                + ", CreateDate=" + CreateDate + ", Creator=" + Creator + ", ModifyBy=" + ModifyBy + ", ModifyDate="
                + ModifyDate + ", Status=" + Status + ", PersistenceHandle=" + PersistenceHandle + "]";
    }

}
