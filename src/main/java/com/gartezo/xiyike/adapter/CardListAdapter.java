/*
 * Renders membership cards in a list, one row per VipCardEntity, with four fixed colour themes
 * chosen by row position. getExView inflates or reuses a row through ViewHolder, marks the row
 * whose position equals mSelect, and fills the name and yearly price from mList. changeSelected
 * moves the mark and asks the list to redraw, which runs getExView again for the visible rows.
 * Tapping a row's "more" text opens CardDescribleAty with the row position, so that screen depends
 * on the card order in mList.
 */
package com.gartezo.xiyike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.VipCardEntity;
import com.gartezo.xiyike.ui.CardDescribleAty;

public class CardListAdapter extends AdapterBase<VipCardEntity> {

    /**
     * Used to inflate rows and start the detail screen; the click handler casts it to Activity, so
     * it has to be one.
     */
    private Context mContext;
    /**
     * Position of the highlighted card; it starts at 0, so the first card is marked before any
     * call to changeSelected.
     */
    int mSelect = 0; // 选中项
    
    public CardListAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected View getExView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no recycled row, the layout is inflated once and its child views are cached in the
        // tag, so later calls skip findViewById.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_car_item, null);
            holder.rlTop = (RelativeLayout) convertView.findViewById(R.id.card_item_top);
            holder.rlBottom = (RelativeLayout) convertView.findViewById(R.id.card_item_bottom);
            holder.textName = (TextView) convertView.findViewById(R.id.card_list_item_cardname);
            holder.textPrice = (TextView) convertView.findViewById(R.id.card_list_item_price);
            holder.textDescrible = (TextView) convertView.findViewById(R.id.card_list_item_describle);
            holder.textMore = (TextView) convertView.findViewById(R.id.card_list_item_more);
            holder.imgSelected = (TextView) convertView.findViewById(R.id.card_list_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the background because rows are reused: resource 0 clears a mark left
        // over from another position.
        if (mSelect == position) {
            holder.imgSelected.setBackgroundResource(R.drawable.card_selecteda);
        } else {
            holder.imgSelected.setBackgroundResource(0);
        }
        
        holder.textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Positions 0 to 3 each get their own top and bottom shapes, slogan and link text.
        switch (position) {
        case 0:
            holder.rlTop.setBackgroundResource(R.drawable.shape_top_d);
            holder.rlBottom.setBackgroundResource(R.drawable.shape_bottom_d);
            holder.textDescrible.setText("个人衣物我来洗，轻松");
            holder.textMore.setText("管理范围");
            break;
        case 1:
            holder.rlTop.setBackgroundResource(R.drawable.shape_top_f);
            holder.rlBottom.setBackgroundResource(R.drawable.shape_bottom_f);
            holder.textDescrible.setText("全家衣物我全包，霸气");
            holder.textMore.setText("免费范围");
            break;
        case 2:
            holder.rlTop.setBackgroundResource(R.drawable.shape_top_v);
            holder.rlBottom.setBackgroundResource(R.drawable.shape_bottom_v);
            holder.textDescrible.setText("想洗啥就洗啥，任性");
            holder.textMore.setText("任性范围");
            break;
        case 3:
            holder.rlTop.setBackgroundResource(R.drawable.shape_top_c);
            holder.rlBottom.setBackgroundResource(R.drawable.shape_bottom_c);
            holder.textDescrible.setText("我是衬衣小管家，专一");
            holder.textMore.setText("对谁专一");
            break;

        default:
            break;
        }
        holder.textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,CardDescribleAty.class);
                // The extra holds the int position, e.g. 2 for the third card, not a title string.
                intent.putExtra("title", position);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
        holder.textName.setText(mList.get(position).VipCardTypeName);
        // With YearAmount 365 the price reads "￥365/元".
        holder.textPrice.setText("￥"+mList.get(position).YearAmount+"/元");
        return convertView;
    }

    /**
     * Does nothing when the position is already selected, so no redraw is triggered.
     */
    public void changeSelected(int positon) { // 刷新方法
        if (positon != mSelect) {
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        RelativeLayout rlTop;
        RelativeLayout rlBottom;
        TextView textName;
        TextView textPrice;
        TextView textDescrible;
        TextView textMore;
        TextView imgSelected;
    }
   

}
