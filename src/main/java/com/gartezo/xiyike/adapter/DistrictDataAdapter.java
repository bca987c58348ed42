/*
 * Fills area rows from DistrictEntity items, showing each item's Name field in the shared
 * AreaAdapter row layout.
 */
package com.gartezo.xiyike.adapter;

import android.content.Context;

import com.gartezo.xiyike.entity.DistrictEntity;

/**
 * 区县列表适配器
 */
public class DistrictDataAdapter extends AreaAdapter<DistrictEntity> {

    public DistrictDataAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getName(DistrictEntity item) {
        return item.Name;
    }
}
