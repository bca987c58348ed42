/*
 * Shows a list of coupons: each row gets the type name, code, usage note, end date and face value
 * of the CouponEntity at its position. Rows are inflated once and their child views cached in a
 * ViewHolder on the row's tag, so recycled rows only have their texts replaced.
 */
package com.gartezo.xiyike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.CouponEntity;
import com.gartezo.xiyike.util.DataUtil;

public class CouponAdapter extends AdapterBase<CouponEntity>{

    private Context mContext;
    
    public CouponAdapter(Context context) {
        this.mContext = context;
    }
    
    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // No recycled row is available, so inflate the layout and look up the five text views
        // once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.coupon_list_item,null);
            holder.textType = (TextView) convertView.findViewById(R.id.ecard_item_text_name);
            holder.textNo = (TextView) convertView.findViewById(R.id.ecard_item_text_no);
            holder.textTip = (TextView) convertView.findViewById(R.id.ecard_item_text_tip);
            holder.textMoney = (TextView) convertView.findViewById(R.id.ecard_item_text_money);
            holder.textTime = (TextView) convertView.findViewById(R.id.ecard_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.textType.setText(mList.get(position).CouponTypeName);
        holder.textNo.setText(mList.get(position).CouponCode);
        holder.textTip.setText(mList.get(position).CouponDesc);
        holder.textTime.setText(mList.get(position).EndDate);
        // ParValue is turned into a string by concatenation with "" and passed to
        // DataUtil.fmtMicrometer; the text shown is what that call returns.
        holder.textMoney.setText(DataUtil.fmtMicrometer(mList.get(position).ParValue+""));
        
        return convertView;
    }
    
    /**
     * All five fields are given new text on every call, so a reused row carries nothing over from
     * its previous coupon.
     */
    static class ViewHolder {
        public TextView textType;//卡券名称
        public TextView textNo;//卡券号码
        public TextView textMoney;//面值
        public TextView textTime;//有效期
        public TextView textTip;//使用说明
    }

}
