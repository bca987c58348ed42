/*
 * Fills area rows from ProvinceEntity items using their CityName field, so city lists reuse the
 * province entity type.
 */
package com.gartezo.xiyike.adapter;

import android.content.Context;

import com.gartezo.xiyike.entity.ProvinceEntity;

/**
 * 城市列表适配器
 */
public class CityDataAdapter extends AreaAdapter<ProvinceEntity> {

    public CityDataAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(ProvinceEntity item) {
        return item.CityName;
    }
}
