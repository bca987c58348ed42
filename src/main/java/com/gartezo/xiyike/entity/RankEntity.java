/*
 * Plain record of a member's rank and card level, with a toString for logging.
 */
package com.gartezo.xiyike.entity;

/**
 * <P> 卡等级实体类
 */
public class RankEntity {

    public String VipName;// VIP名称：测试",
    public int OrderCount;//":0,
    public int Rank;//默认全为第一名":1,
    public int Stars;//卡等级
    public int DiffCount;//":10,
    public String ImageUrl;// VIP卡等级图标

    @Override
    public String toString() {
        // Leaves out ImageUrl, so logged output never shows the icon address.
        return "RankEntity [VipName=" + VipName + ", OrderCount=" + OrderCount + ", Rank=" + Rank + ", Stars=" + Stars
                + ", DiffCount=" + DiffCount + "]";
    }

}
