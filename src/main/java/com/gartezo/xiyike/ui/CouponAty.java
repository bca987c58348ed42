/*
 * Fetches the coupon list from the gateway once the views exist and shows it in a ListView, with
 * an image shown while the list is empty. getCouponData builds a "GetCouponList" request, shows a
 * progress dialog and starts a GET tagged WHAT_COUPON_DATA. The reply comes back through
 * handleAction, which closes the dialog, parses the JSON with Gson and appends the coupons to the
 * list handed to the adapter in initData. A missing network or an empty reply produces only a
 * toast.
 */
package com.gartezo.xiyike.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.CouponAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.CouponEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 优惠券
 * 
 */
public class CouponAty extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Tag sent with the request in getCouponData and matched against msg.what in handleAction;
     * replies with any other tag are ignored.
     */
    private static final int WHAT_COUPON_DATA = 101;
    /**
     * 左侧标题图标
     */
    private ImageView imgBack;
    /**
     * 中间的标题文字
     */
    private TextView textTitle;
    /**
     * 右侧的标题文字
     */
    private TextView textMore;
    /**
     * 列表项
     */
    private ListView listView;

    /**
     * 列表适配器
     */
    private CouponAdapter adapter;

    /**
     * 返回到的实体类的集合
     */
    private List<CouponEntity> list;

    /**
     * 无数据的时候显示的图片
     */
    private ImageView emptyView;

    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_coupon;
    }

    @Override
    protected int getTitleType() {
        return 0;
    }

    @Override
    protected int getTitleLayout() {
        return 0;
    }

    @Override
    protected void initData() {
        list = new ArrayList<CouponEntity>();
        adapter = new CouponAdapter(this);
        // The list and adapter are created here so initView can attach the adapter and
        // handleAction can append to the same list.
        adapter.setList(list);
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.head_img_left_back);
        imgBack.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.head_text_center_title);
        textTitle.setText("优惠券");
        textMore = (TextView) findViewById(R.id.head_text_right_more);
        textMore.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.coupon_listview);
        listView.setOnItemClickListener(this);
        emptyView = (ImageView) findViewById(R.id.coupon_empty_view);
        listView.setAdapter(adapter);
        // The ListView shows emptyView while the adapter has no rows, both before the reply
        // arrives and when no coupons come back.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void afterViewInit() {
        // The request runs after the views are set up, so the adapter is attached when results
        // arrive.
        getCouponData();
    }

    @Override
    public void handleAction(Message msg) {
        // The dialog opened in getCouponData is closed first, whatever the outcome.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        // A null or empty body counts as a failed request; the list is unchanged and the empty
        // image stays.
        if (StringUtils.isEmpty(result)) {
            ToastUtil.postShow(this, "网络请求异常");
        } else {
            switch (msg.what) {
            case WHAT_COUPON_DATA:
                Gson gson = new Gson();
                CommonObjectEntity<CouponEntity> commonEntity = gson.fromJson(result,
                        new TypeReference<CommonObjectEntity<CouponEntity>>() {
                        }.getType());
                int resultCode = commonEntity.resultCode;
                // Only resultCode 0 updates the list; any other code is dropped without a message.
                if (resultCode == 0) {
                    // A successful reply with no coupon list adds nothing, so the empty image
                    // remains.
                    if(commonEntity.data.getCouponList()!=null){
                        list.addAll(commonEntity.data.getCouponList());
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            default:
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_img_left_back:
            terminate(v);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 获取优惠券数据
     */
    private void getCouponData() {
        Map<String, Object> specialMap = new HashMap<String, Object>();
        // Sends Status 0 and asks for a page of 20 entries; no later pages are requested.
        specialMap.put("Status", 0);
        specialMap.put("PageSize", 20);

        // replace removes every "?" from the joined root and gateway addresses, for example
        // "base/gate?" becomes "base/gate", before ProductUrlUtil builds the request URL.
        String url = ProductUrlUtil.generateReqUrl(this, (Configuration.getProperty("root_url") + Configuration.getProperty("server_url_geteway")).replace("?", ""),
                "GetCouponList", specialMap);

        // Without a network only a toast appears: no dialog is shown, no request is sent, and
        // handleAction is not reached.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
            netBehavior.startGet4String(url, WHAT_COUPON_DATA);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
        }

    }

}
