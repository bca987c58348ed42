package com.gartezo.xiyike.entity;

import java.util.ArrayList;

public class OrderEntity {

    public String Address; // 地址
    /**
     * Amount, ActualAmount and DeductionAmount are boxed Doubles. They stay null when the key is
     * absent, and unboxing them then throws NullPointerException.
     */
    public Double Amount;//":50.0,
    public String OrderID;//":"34f122bf5e0e492c8645280315d53e03",
    public String OrderNo;//":"XYKC1508240006",
    public Double ActualAmount;//":50.0,实收金额
    public String Remark;//":"",备注 与客服联系内容
    public int IsEvaluation;//":0,是否已评价
    public String Linkman;//":"张三",姓名
    public String Phone;// 电话
    public int Status;//":10,订单状态
    public String WaiterRemark;//", 洗衣员备注
    public String SerialNo;// 与报损配合
    public String SealsNo;//封条号
    public String IsPaid;// 是否支付
    public String ReserveDate;// 预约日期
    public int ElseCount;//附加项数量
    public int OrderCount;//订单数
    public String diaMsg;//投诉内容
    public String SignInTime; // 签到时间
    public String TakeTime;// 取衣时间
    public String PlanDeliveryDates; // 配送时间
    public String ReserveTime;//上门取衣
    public Double DeductionAmount;// 抵扣金额

    public int CheckImageCount;//验证图片数量
    /**
     * VipCardTypeID is an int here but a String in VipCardEntity and MemberInfoEntity.
     */
    public int VipCardTypeID;// 开卡类型ID：1
    public String PlanDeliverTime; // 计划送达时间
    public String VipID; // 会员ID：3E87020A73A647EE836037C5B69EEE1E
    public ArrayList<ImageEntity> CheckImageList;// 验证图片列表
}
