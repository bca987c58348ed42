/*
 * Lists payment methods with two row layouts: position 2 is an input row with an EditText, and
 * every other position shows an icon, a name and a check mark. getViewTypeCount and
 * getItemViewType tell the list which layout each position uses, so a recycled convertView always
 * carries the matching holder in its tag. The check mark follows each entry's flag.
 */
package com.gartezo.xiyike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.PayMethoEntity;
import com.gartezo.xiyike.util.ImageLoaderUtil;

public class PayListAdapter extends AdapterBase<PayMethoEntity> {

    private Context mContext;

    /**
     * View type ids have to lie between 0 and getViewTypeCount() - 1, which is why they are 0 and
     * 1.
     */
    private final int END_TYPE = 0;
    private final int OTHERS_TYPE = 1;
    /**
     * Holds the type of the row being built; it is only read within the same getExView call.
     */
    private int currentType;

    public PayListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With four entries, positions 0, 1 and 3 use the icon layout and position 2 uses the
        // input layout.
        return position == 2 ? END_TYPE : OTHERS_TYPE;
    }

    @Override
    protected View getExView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        CardNoViewHolder cardNoHolder = null;
        currentType = getItemViewType(position);
        if (currentType == OTHERS_TYPE) {
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.pay_list_item, null);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.pay_item_img_check);
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.pay_item_img_icon);
                holder.textName = (TextView) convertView.findViewById(R.id.pay_item_text_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textName.setText(mList.get(position).paymentTypeName);
            // The icon is loaded from the entry's logoUrl through ImageLoaderUtil.
            ImageLoaderUtil.displayImageByUrl(holder.imgIcon, mList.get(position).logoUrl);
            // A true flag shows the red mark and false the white one; both branches set it, so a
            // reused row never keeps its old mark.
            if (mList.get(position).flag) {
                holder.imgCheck.setImageResource(R.drawable.img_red);
            } else {
                holder.imgCheck.setImageResource(R.drawable.img_white);
            }
        } else if (currentType == END_TYPE) {
            if (null == convertView) {
                cardNoHolder = new CardNoViewHolder();
                convertView = View.inflate(mContext, R.layout.pay_list_item_no, null);
                cardNoHolder.editCardNo = (EditText) convertView.findViewById(R.id.pay_list_item_no_edit);
                convertView.setTag(cardNoHolder);
            } else {
                cardNoHolder = (CardNoViewHolder) convertView.getTag();
            }

            // The input row is prefilled with the paymentTypeName of entry 2.
            cardNoHolder.editCardNo.setText(mList.get(position).paymentTypeName);

        }

        return convertView;
    }

    static class ViewHolder {
        ImageView imgCheck;
        ImageView imgIcon;
        TextView textName;
    }

    static class CardNoViewHolder {
        EditText editCardNo;
    }

}
