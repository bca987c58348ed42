/*
 * Shows one name per row for area lists; subclasses only say which field of the item gives the
 * name.
 */
package com.gartezo.xiyike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartezo.xiyike.R;

/**
 * 省/市/区县列表的适配器：每行显示一个名称
 */
public abstract class AreaAdapter<T> extends AdapterBase<T> {

    private Context mContext;

    public AreaAdapter(Context context) {
        this.mContext = context;
    }

    /** 该行显示的名称 */
    protected abstract String getName(T item);

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused and only its text is replaced; no holder is kept, so the
            // text view is looked up on every call.
            convertView = View.inflate(mContext, R.layout.view_area_item, null);
        }
        TextView textName = (TextView) convertView.findViewById(R.id.area_item_text_name);
        textName.setText(getName(mList.get(position)));
        return convertView;
    }
}
