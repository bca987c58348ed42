package com.gartezo.xiyike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.ProvinceEntity;

/**
 * 城市列表适配器
 */
public class CityDataAdapter extends AdapterBase<ProvinceEntity> {

    private Context mContext;

    public CityDataAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_area_item, null);
        }
        TextView textName = (TextView) convertView.findViewById(R.id.area_item_text_name);
        textName.setText(mList.get(position).CityName);
        return convertView;
    }
}
