/*
 * Lists stores with a picture, name, phone, address and distance taken from each StoreEntity. Rows
 * are inflated once and reused through a ViewHolder in the tag. The image, name, phone, address
 * and distance are set on every call, so a recycled row shows the current store.
 */
package com.gartezo.xiyike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanor.lib.util.StringUtils;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.StoreEntity;
import com.gartezo.xiyike.util.ImageLoaderUtil;

public class StoreAdapter extends AdapterBase<StoreEntity> {
    /**
     * Used to inflate the row layout.
     */
    private Context mContext;

    public StoreAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext,R.layout.store_list_item, null);
            holder.imgStore = (ImageView) convertView.findViewById(R.id.store_item_img);
            holder.textName = (TextView) convertView.findViewById(R.id.store_item_text_name);
            holder.textTime = (TextView) convertView.findViewById(R.id.store_item_text_time);
            holder.textPhone = (TextView) convertView.findViewById(R.id.store_item_text_phone);
            holder.textAddress = (TextView) convertView.findViewById(R.id.store_item_text_address);
            holder.textDistance = (TextView) convertView.findViewById(R.id.store_item_text_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // With no ImageURL the drawable icon is shown, which also replaces a picture left in a
        // reused row.
        if (!StringUtils.isEmpty(mList.get(position).ImageURL)) {
            ImageLoaderUtil.displayImageByUrl(holder.imgStore, mList.get(position).ImageURL);
        } else {
            holder.imgStore.setImageResource(R.drawable.icon);
        }
        holder.textName.setText(mList.get(position).StoreName);
        holder.textPhone.setText(mList.get(position).Tel);
        holder.textAddress.setText(mList.get(position).Address);
        // Any DistanceDesc whose text starts with the character "0", e.g. "0", is shown as an
        // empty distance.
        if (mList.get(position).DistanceDesc.startsWith("0")) {
            holder.textDistance.setText("");
        } else {
            holder.textDistance.setText(mList.get(position).DistanceDesc);
        }
        
        return convertView;
    }

    /**
     * Child views of a store row, cached in the row's tag.
     */
    static class ViewHolder {
        ImageView imgStore;
        TextView textName;
        TextView textTime;
        TextView textPhone;
        TextView textAddress;
        TextView textDistance;
    }

}
