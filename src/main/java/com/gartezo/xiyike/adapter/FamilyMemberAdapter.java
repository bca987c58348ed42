/*
 * Builds family member rows showing each FamilyMemberEntity's FamilyCall, GenderText and Birthday
 * fields.
 */
package com.gartezo.xiyike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.FamilyMemberEntity;

/**
 * 家庭成员适配
 * 
 */
public class FamilyMemberAdapter extends AdapterBase<FamilyMemberEntity> {

    private Context mContext;

    public FamilyMemberAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when none is recycled; its three text views are found once
        // and kept in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.family_member_list_item, null);
            holder.textCall = (TextView) convertView.findViewById(R.id.member_item_text_call);
            holder.textGender = (TextView) convertView.findViewById(R.id.member_item_text_gender);
            holder.textBirth = (TextView) convertView.findViewById(R.id.member_item_text_birth);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is written on every call, so a recycled row never keeps the previous
        // member's text.
        holder.textCall.setText(mList.get(position).FamilyCall);
        holder.textGender.setText(mList.get(position).GenderText);
        holder.textBirth.setText(mList.get(position).Birthday);

        return convertView;
    }

    static class ViewHolder {
        TextView textCall;//称呼
        TextView textGender;//性别
        TextView textBirth;//生日
    }
}
