/*
 * Plain record of a member's card and account summary, bundling balance, points, rank, profile and
 * unit details in one object with no behaviour.
 */
package com.gartezo.xiyike.entity;

public class MemberInfoEntity {

    public String VipNo;// 会员卡号",卡编号111222
    public double Balance;//":43.0,账户余额
    public String BeginDate;// 卡开始日期//":"2014/8/5 0:00:00",
    public String EndDate;//":"2015/10/5 0:00:00",卡结束日期
    public int Integration;// 会员积分

    public double YearAmount;  //消费总金额
    public int Rank;// 排名

    public int Stars;//等级":1,

    public String VipRealName;// 会员真实姓名

    public String Name;//":"张三",真实姓名

    public int Status;//":1,1可用0不可用

    /**
     * A boolean here while Status, hasFamily and hasFamilyAddress are ints, so each flag has to be
     * tested in its own type.
     */
    public boolean IsActivate;// 是否激活//":false,false为未激活

    public String VipCardTypeName;//卡类型":"市场营销卡（A卡）",

    public String VipLevelName;//":"A卡级别2",

    public int hasFamily;// 是否有家人，1

    public double ReturnAmount;// 差额

    public boolean IsTransfer;// 是否可以充值：true

    public String CertificateType;// 证件类型：证件类型1为身份证

    public String CertificateNo;// ":"111111",证件号码

    public String Birthday;// 生日

    public String VipCardName;// ":"市场部卡測試",卡名字

    /**
     * An integer code here, whereas FamilyMemberEntity keeps Gender as a string code; GenderText
     * below carries the readable form separately.
     */
    public int Gender;//于UI  性别的选择:1－男，0－女 -1 未知

    public String Mobile;// 手机号码

    public int hasFamilyAddress;// 是否有家庭地址

    public int UnfinishedOrdersCount;// 未完成订单数量

    public String GenderText;// 性别文本：女

    public String VipCardTypeID;// 所属会员

    public String VipName;  //会员名

    public String VipCardID;

    public String VipID;

    public String UnitID;

    public int IntegrationUsed;

    public String VipCardCode;

    public int CouponsCount;

    public String UnitCode;

    public String UnitName;

    public String UnitImageURL;

    /**
     * Shares its name and int type with DiffCount in RankEntity, as Rank and Stars also do.
     */
    public int DiffCount;

    public String PrepaidCard;

    public String AppImageUrl;

    public String ImageUrl;

    public int HasPay;

}
