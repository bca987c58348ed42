package com.gartezo.xiyike.entity;

/**
 * <P> VIP卡实体类
 */
public class VipCardEntity {

    public String VipCardTypeID;//卡类型编号1",
    public String VipCardTypeCode;//卡类型Code体验卡",
    public String VipCardTypeName;//Vip卡类型名称体验卡",
    public String CreateBy;//创建者
    public String CreateTime;//":null,
    public String LastUpdateBy;
    public String LastUpdateTime;
    /**
     * -1 means no yearly limit and a value above 0 is the count. 0 has no stated meaning and is
     * also what an absent key gives.
     */
    public int YearAmount;//":-1 不限制年度消费次数，大于0年度消费次数
    public String IntegralMultiples;// 积分倍数
    public String PreferentialAmount;// ":"",优惠金额
    public String SalesPreferentiaAmount;//":"",销售优惠金额
    public int IsDelete;//":0,删除与否
    public String CustomerID;// 客户ID
    public boolean IsExpandVip;
    public int Expires;//卡过期时间（天）
    public double AddUpAmount;//累计金额


}
