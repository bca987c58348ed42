/*
 * Lists orders and drives the actions on each row from the order's Status. getExView fills the
 * order number, item count, prices and a time whose label and source field depend on the status,
 * then rewires the left button: cancel behind a confirmation dialog, a toast saying it can't be
 * cancelled, or a link to the rating screen. The detail button opens ScannerPictureAty with the
 * order's check images. Cancelling goes through showDialog, whose Yes button hands the OrderID to
 * the hosting OrderAty, so the adapter must be created with an OrderAty as its Context.
 */
package com.gartezo.xiyike.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.OrderEntity;
import com.gartezo.xiyike.ui.AssesmentAty;
import com.gartezo.xiyike.ui.OrderAty;
import com.gartezo.xiyike.ui.ScannerPictureAty;
import com.gartezo.xiyike.util.DataUtil;

public class OrderAdapter extends AdapterBase<OrderEntity> {

    /**
     * The hosting screen, cast to Activity for transitions and window size, and to OrderAty for
     * cancelling.
     */
    private Context mContext;
    /**
     * The most recent confirmation dialog; showDialog replaces it on each call, and the dialog's
     * buttons dismiss it through this field.
     */
    private Dialog dialog;

    public OrderAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected View getExView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // First use of a row: inflate it and cache its nine child views in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.order_list_item, null);
            holder.btnCancel = (Button) convertView.findViewById(R.id.order_item_btn_cancel);
            holder.btnDetail = (Button) convertView.findViewById(R.id.order_item_btn_detail);
            holder.textOrderNo = (TextView) convertView.findViewById(R.id.order_item_text_orderno);
            holder.textNum = (TextView) convertView.findViewById(R.id.order_item_text_num);
            holder.textOrderPrice = (TextView) convertView.findViewById(R.id.order_item_text_order_price);
            holder.textRealPrice = (TextView) convertView.findViewById(R.id.order_item_text_real_price);
            holder.textOrderStatus = (TextView) convertView.findViewById(R.id.order_item_text_order_status);
            holder.textTime = (TextView) convertView.findViewById(R.id.order_item_text_order_time);
            holder.textTimeLabel = (TextView) convertView.findViewById(R.id.order_item_text_order_time_lable);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textOrderNo.setText(mList.get(position).OrderNo);
        // Java evaluates left to right, so when both counts are numbers they are summed before ""
        // turns the result into text, e.g. 3 and 2 show "5".
        holder.textNum.setText(mList.get(position).OrderCount + mList.get(position).ElseCount + "");
        // 订单状态设置
        holder.textTime.setText(mList.get(position).PlanDeliveryDates);
        // 复用的行先恢复按钮的文字和底色
        holder.btnCancel.setText("取消订单");
        holder.btnCancel.setBackgroundResource(R.drawable.edge_red);
        // Each case sets the status text, the time label and the time source; a status with no
        // case, such as 1, keeps the PlanDeliveryDates time set above.
        switch (mList.get(position).Status) {
        case 0:// 待取件
            holder.textOrderStatus.setText("待取件");
            holder.textTimeLabel.setText("预计取件时间：");
            // Reservation date and time are joined with no separator.
            holder.textTime.setText(mList.get(position).ReserveDate + mList.get(position).ReserveTime);
            holder.btnCancel.setClickable(true);
            // Only a waiting order can be cancelled; the click opens the confirmation dialog for
            // this position.
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(position);
                }
            });
            break;
        case 2:// 已取件
            // setOnClickListener below makes the view clickable again, so the grey button still
            // responds, showing the toast instead of cancelling.
            holder.btnCancel.setClickable(false);
            holder.btnCancel.setBackgroundResource(R.drawable.edge_gray);
            holder.textOrderStatus.setText("已取件");
            holder.textTimeLabel.setText("取件时间：");
            holder.textTime.setText(mList.get(position).TakeTime);
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.postShow(mContext, "亲,小二已取件，不能取消喽！");
                }
            });
            break;
        // Handled like a picked-up order: grey button, the same toast, and TakeTime as the time.
        case 3:// 清理完成
            holder.btnCancel.setClickable(false);
            holder.btnCancel.setBackgroundResource(R.drawable.edge_gray);
            holder.textOrderStatus.setText("清理完成");
            holder.textTimeLabel.setText("取件时间：");
            holder.textTime.setText(mList.get(position).TakeTime);
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.postShow(mContext, "亲,小二已取件，不能取消喽！");
                }
            });
            break;
        case 4:// 已签收
            holder.textOrderStatus.setText("已签收");
            holder.btnCancel.setClickable(true);
            // The same button becomes a rating button; grey means the order is already rated
            // (IsEvaluation 1).
            holder.btnCancel.setText("评价");
            if (mList.get(position).IsEvaluation == 1) {
                holder.btnCancel.setBackgroundResource(R.drawable.edge_gray);
            } else {
                holder.btnCancel.setBackgroundResource(R.drawable.edge_red);
            }
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // IsEvaluation is read at tap time from the current list entry at this
                    // position, not from the value seen when the row was drawn.
                    if (mList.get(position).IsEvaluation == 1) {
                        ToastUtil.postShow(mContext, "已经评价");
                    } else {
                        Intent intent = new Intent(mContext, AssesmentAty.class);
                        // The rating screen gets the OrderID under the key "orderId".
                        intent.putExtra("orderId", mList.get(position).OrderID);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
            holder.textTimeLabel.setText("签收时间：");
            holder.textTime.setText(mList.get(position).SignInTime);
            break;
        // A cancelled order shows its original reservation time, and tapping the button shows a
        // toast.
        case 5:// 已取消
            holder.btnCancel.setClickable(false);
            holder.btnCancel.setBackgroundResource(R.drawable.edge_gray);
            holder.textOrderStatus.setText("已取消");
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.postShow(mContext, "亲,订单已经取消喽!");
                }
            });
            holder.textTimeLabel.setText("预计取件时间：");
            holder.textTime.setText(mList.get(position).ReserveDate + mList.get(position).ReserveTime);
            break;
        default:
            break;
        }
        // Amount and ActualAmount are passed as strings to DataUtil.fmtMicrometer, and the result
        // is prefixed with "￥".
        holder.textOrderPrice.setText("￥" + DataUtil.fmtMicrometer("" + mList.get(position).Amount));
        holder.textRealPrice.setText("￥" + DataUtil.fmtMicrometer("" + mList.get(position).ActualAmount));
        holder.btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentDetail = new Intent(mContext, ScannerPictureAty.class);
                Bundle bundle = new Bundle();
                // CheckImageList is stored as a Serializable under "list" inside a Bundle, and the
                // Bundle goes into the Intent under "bundle", so the target has to unpack both
                // keys.
                bundle.putSerializable("list", mList.get(position).CheckImageList);
                intentDetail.putExtra("bundle", bundle);
                mContext.startActivity(intentDetail);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        Button btnCancel;// 取消按钮
        Button btnDetail;// 详情
        TextView textOrderNo;// 订单编号
        TextView textNum;// 洗衣件数
        TextView textOrderPrice;// 订单金额
        TextView textRealPrice;// 实际支付金额
        TextView textOrderStatus;// 订单状态
        TextView textTime;// 预计取件时间
        TextView textTimeLabel;// 预计取件标签
    }

    /**
     * Builds a new confirmation dialog for the order at index, sizes it to the screen and shows
     * it.
     */
    private void showDialog(final int index) {
        dialog = new Dialog(mContext, R.style.Dialog);
        View view = View.inflate(mContext, R.layout.dialog_cancel_alert, null);
        dialog.setContentView(view);
        WindowManager wm = ((Activity) mContext).getWindowManager();
        Display display = wm.getDefaultDisplay();// 为获取屏幕宽度、高度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sizes come from the default display: on a 1080 by 1920 screen the dialog is 864 wide and
        // 864 high, since 1920 × 0.45 and 1080 × 0.8 both give 864.
        params.height = (int) (display.getHeight() * 0.45); // 高度设置为屏幕的0.45
        params.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        // The changed width and height take effect only once the attributes are written back to
        // the window.
        dialog.getWindow().setAttributes(params);

        dialog.show();
        Button btnYes = (Button) view.findViewById(R.id.cancel_dialog_btn_yes);
        Button btnNo = (Button) view.findViewById(R.id.cancel_dialog_btn_no);

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // index is fixed when the dialog opens, while the OrderID is read from mList at
                // the moment Yes is pressed; the dialog closes before the cancel call.
                dialog.dismiss();
                ((OrderAty) mContext).cancelOrder(mList.get(index).OrderID);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
}
