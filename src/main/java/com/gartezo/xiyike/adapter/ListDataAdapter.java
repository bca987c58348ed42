/*
 * Fills area rows from ProvinceEntity items using the Province field, the same type the city
 * adapter reads CityName from.
 */
package com.gartezo.xiyike.adapter;

import android.content.Context;

import com.gartezo.xiyike.entity.ProvinceEntity;

/**
 * 省份列表适配器
 */
public class ListDataAdapter extends AreaAdapter<ProvinceEntity> {

    public ListDataAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(ProvinceEntity item) {
        return item.Province;
    }
}
