/*
 * Serializable holder of one image URL, readable both as a public field and through a getter.
 */
package com.gartezo.xiyike.entity;

import java.io.Serializable;

/**
 * 门店/订单图片
 */
public class ImageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ImageURL;// 图片地址

    public String getImageURL() {
        return ImageURL;
    }
}
