/*
 * Shows a ranking of members in the order of mList, so the position decides the rank. Positions 0
 * to 2 get medal images and later rows a printed rank, then each row gets the member's name, star
 * count, washed-item count and avatar. Rows are reused through a ViewHolder in the tag.
 */
package com.gartezo.xiyike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsanor.lib.util.StringUtils;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.RankEntity;
import com.gartezo.xiyike.util.ImageLoaderUtil;
import com.gartezo.xiyike.view.CircleImageView;

/**
 * 排行榜适配
 * 
 */
public class VipRankAdapter extends AdapterBase<RankEntity> {

    private Context mContext;

    public VipRankAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.vip_rank_list_item, null);
            holder.textNo = (TextView) convertView.findViewById(R.id.rank_item_text_no);
            holder.imgHead = (CircleImageView) convertView.findViewById(R.id.rank_item_img_head);
            holder.textName = (TextView) convertView.findViewById(R.id.rank_item_text_name);
            holder.textStars = (TextView) convertView.findViewById(R.id.rank_item_text_stars);
            holder.textNum = (TextView) convertView.findViewById(R.id.rank_item_text_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears any number left by a reused row, since the top three rows show only a background.
        holder.textNo.setText("");
        if (position == 0) {
            holder.textNo.setBackgroundResource(R.drawable.yc_first);
        } else if (position == 1) {
            holder.textNo.setBackgroundResource(R.drawable.yc_second);
        } else if (position == 2) {
            holder.textNo.setBackgroundResource(R.drawable.yc_third);
        } else {
            // Resource 0 removes a medal left in a reused row; the rank is 1-based, so position 3
            // shows "4".
            holder.textNo.setBackgroundResource(0);
            holder.textNo.setText((position + 1) + "");
        }
        holder.textName.setText(mList.get(position).VipName);
        // Stars 5 reads "5 颗星", and on the next line an OrderCount of 12 reads "共洗12件".
        holder.textStars.setText(mList.get(position).Stars + " 颗星");
        holder.textNum.setText("共洗" + mList.get(position).OrderCount + "件");
        // Without an ImageUrl the drawable icon stands in as the avatar.
        if (StringUtils.isEmpty(mList.get(position).ImageUrl)) {
            holder.imgHead.setImageResource(R.drawable.icon);
        } else {
            ImageLoaderUtil.displayImageByUrl(holder.imgHead, mList.get(position).ImageUrl);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView textNo;
        CircleImageView imgHead;
        TextView textName;
        TextView textStars;
        TextView textNum;
    }
}
