/*
 * Passes the guide pages to the picture pager unchanged and adds no behaviour of its own.
 */
package com.gartezo.xiyike.adapter;

import android.view.View;

import java.util.List;

/**
 * 欢迎页适配器：引导页的各页
 */
public class WelcomePagerAdapter extends PicturePagerAdapter {

    public WelcomePagerAdapter(List<View> list) {
        super(list);
    }
}
