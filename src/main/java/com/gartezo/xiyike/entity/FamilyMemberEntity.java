/*
 * Plain record for one family member attached to a VIP card, with a toString that prints every
 * field.
 */
package com.gartezo.xiyike.entity;

public class FamilyMemberEntity {

    public String VipFamilyID;// ":"VIP的家庭成员ID",
    public String VipCardID;// ":"初始序列号ID",
    public String FamilyCall;// ":"家庭成员昵称",
    public String Gender;// ":"代码为OT：其他，NA：未命名，MA：男人，FA：女人",
    public String Birthday;// ":"出生日期",
    public String CreateBy;
    public String LastUpdateTime;
    public String LastUpdateBy;
    /**
     * IsDelete and IsOwner are ints rather than booleans, so tests compare numbers.
     */
    public int IsDelete;
    public String CustomerID;
    public String VipID;
    public int IsOwner;
    /**
     * Readable text carried next to the Gender code; the two are separate fields and nothing in
     * this class keeps them in step.
     */
    public String GenderText;
    @Override
    public String toString() {
        // Lists all thirteen fields in declaration order; null fields print as the word null.
        return "FamilyMemberEntity [VipFamilyID=" + VipFamilyID + ", VipCardID=" + VipCardID + ", FamilyCall="
                + FamilyCall + ", Gender=" + Gender + ", Birthday=" + Birthday + ", CreateBy=" + CreateBy
                + ", LastUpdateTime=" + LastUpdateTime + ", LastUpdateBy=" + LastUpdateBy + ", IsDelete=" + IsDelete
                + ", CustomerID=" + CustomerID + ", VipID=" + VipID + ", IsOwner=" + IsOwner + ", GenderText="
                + GenderText + "]";
    }

}
