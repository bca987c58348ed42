/*
 * Lists the member's laundry orders page by page with pull-to-refresh. initData reads unitId from
 * the launching intent and hands an empty list to OrderAdapter. getOrderData requests one page for
 * the current Status and PageIndex, and handleAction appends the returned rows to that list and
 * shows the list view again. Header pulls, both status tabs and any cancel reply reset to page 0,
 * clear the adapter and hide the list before refetching, while a footer pull only advances
 * PageIndex and appends. cancelOrder is public, and its reply also ends in a reload of page 0.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.graphics.Color;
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
import com.gartezo.xiyike.adapter.OrderAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.OrderEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.util.ProductUrlUtil;
import com.gartezo.xiyike.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FileName : OrderAty.java 
 * Description :
 * 订单页面
 */
public class OrderAty extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView imgBack;
    private TextView textTitle;
    private TextView textMore;
    private TextView textServer, textDone;
    private ListView listview;
    private ImageView emptyView;
    private PullToRefreshView refreshView;
    
    private OrderAdapter adapter;
    /**
     * handleAction adds new rows to this list directly and then notifies the adapter.
     */
    private List<OrderEntity> list;

    /**
     * Starts at 0 for the first request, and each footer pull adds 1. After two pulls, for
     * example, the request carries PageIndex 2 with PageSize 10.
     */
    private int PageIndex = 0;
    /**
     * Sent as the "Status" parameter. The default matches the first tab, and onClick changes it
     * before refetching.
     */
    private int Status = 5; // 订单状态:5,未完成,4,已完成
    
    /**
     * Comes from the launching intent and is sent as UnitID with every order-list request. It is
     * null when the caller passed none.
     */
    private String unitId;
    
    /**
     * These request codes route each reply in handleAction to either the order-list branch or the
     * cancel branch.
     */
    private final static int WHAT_ORDER_DATA = 101;
    private final static int WHAT_ORDER_CANCEL = 102;
    
    @Override
    protected int getLayoutId() {
        return R.layout.aty_order;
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
    protected void initWhat() {
       
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        unitId = intent.getStringExtra("unitId");
        
        list = new ArrayList<OrderEntity>();
        adapter = new OrderAdapter(this);
        adapter.setList(list);
    }

    @Override
    protected void initView() {
        
        imgBack = (ImageView) findViewById(R.id.head_img_left_back);
        imgBack.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.head_text_center_title);
        textTitle.setText("洗衣订单");
        textMore = (TextView) findViewById(R.id.head_text_right_more);
        textMore.setVisibility(View.GONE);
        
        refreshView = (PullToRefreshView) findViewById(R.id.order_refresh);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull restarts from page 0 and hides the list until the reply arrives,
                // so stale rows never show next to fresh ones.
                PageIndex = 0;
                adapter.clear();
                listview.setVisibility(View.INVISIBLE);
                getOrderData();
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // PageIndex is advanced before the request, so the reply for the next page is
                // appended after the rows already shown.
                PageIndex += 1;
                getOrderData();
            }
        });
        listview = (ListView) findViewById(R.id.order_listview);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
        emptyView = (ImageView) findViewById(R.id.order_empty_view);
        // The empty view is shown in place of the list while the adapter holds no rows; see the
        // hiding below.
        listview.setEmptyView(emptyView);
        listview.setVisibility(View.INVISIBLE);// 隐藏数据,等加载完再显示,防止加载完显示为空的瞬间
        
        textServer = (TextView) findViewById(R.id.order_text_server);
        textServer.setOnClickListener(this);
        textDone = (TextView) findViewById(R.id.order_text_done);
        textDone.setOnClickListener(this);
           
    }

    @Override
    protected void afterViewInit() { 
        getOrderData();
    }

    @Override
    public void handleAction(Message msg) {
        // Both refresh indicators and the dialog are stopped first, so every reply, whether
        // success or failure, ends the loading state.
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        
        if (StringUtils.isEmpty(result)) {
            ToastUtil.postShow(this, "网络请求异常");
        } else {
           switch (msg.what) {
               case WHAT_ORDER_DATA:
                   Gson gson = new Gson();
                   final CommonObjectEntity<OrderEntity> commonEntity = gson.fromJson(result,
                           new TypeReference<CommonObjectEntity<OrderEntity>>() {
                           }.getType());
                   int resultCode = commonEntity.resultCode;
                   // The list becomes visible for any parsed reply, including error codes, so the
                   // empty view can appear when no rows came back.
                   listview.setVisibility(View.VISIBLE);
                   if (resultCode == 0) {
                       // A null data list adds nothing, but the adapter is still notified.
                       if (commonEntity.data.getDataList() != null) {
                           list.addAll(commonEntity.data.getDataList());
                       }
                       adapter.notifyDataSetChanged();
                   } else {
                       ToastUtil.postShow(this, commonEntity.message);
                   }
                   
                   break;
               case WHAT_ORDER_CANCEL:
                   try {
                       // The cancel reply is read with org.json using the keys ResultCode and
                       // Message, and 0 means the cancel succeeded. Both outcomes reload page 0 of
                       // the current tab, and a failure also shows the server message. A
                       // JSONException from a malformed reply or a missing key is only printed,
                       // and then nothing reloads.
                       JSONObject json = new JSONObject(result);
                       if(json.getInt("ResultCode") == 0){ //取消成功
                           PageIndex = 0;
                           adapter.clear();
                           listview.setVisibility(View.INVISIBLE);
                           getOrderData();
                       } else {
                           PageIndex = 0;
                           adapter.clear();
                           listview.setVisibility(View.INVISIBLE);
                           getOrderData();
                           ToastUtil.postShow(this, json.getString("Message"));
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
                   break;
                   
           }
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_text_server:
                // The selected tab gets the blue background and white text, and the other tab gets
                // the white background with text colour #ff00ACEE. The list is then reset and page
                // 0 is fetched for Status 5.
                textServer.setBackgroundResource(R.drawable.left_blue);
                textDone.setBackgroundResource(R.drawable.right_white);
                textDone.setTextColor(Color.parseColor("#ff00ACEE"));
                textServer.setTextColor(Color.WHITE);
                PageIndex = 0;
                Status = 5;
                adapter.clear();
                listview.setVisibility(View.INVISIBLE);
                getOrderData();
                break;
            case R.id.order_text_done:
                // This mirrors the first tab: the selected and unselected styles are swapped,
                // Status becomes 4, and page 0 is refetched after clearing.
                textDone.setBackgroundResource(R.drawable.rigth_blue);
                textServer.setBackgroundResource(R.drawable.left_white);
                textServer.setTextColor(Color.parseColor("#ff00ACEE"));
                textDone.setTextColor(Color.WHITE);
                PageIndex = 0;
                Status = 4;
                adapter.clear();
                listview.setVisibility(View.INVISIBLE);
                getOrderData();
                break;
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

    /**拿到当前页面的订单数据
     * @return void
     */
    private void getOrderData(){
        // Each request sends UnitID, VipID taken from the stored userId, Status, PageIndex, a
        // fixed PageSize of 10 and ServiceMode -1 to GetOrderList on the order gateway.
        Map<String, Object> specialMap = new HashMap<String, Object>();
        specialMap.put("UnitID", unitId);
        specialMap.put("VipID", PreferencesUtil.get(this, "userId"));
        specialMap.put("Status",Status);
        specialMap.put("PageIndex", PageIndex);
        specialMap.put("PageSize", 10);
        specialMap.put("ServiceMode", -1);
        String url = ProductUrlUtil.generateReqUrl(this,
                (Configuration.getProperty("root_url")
                        + Configuration.getProperty("order_url_gateway")).replace("?", ""),
                "GetOrderList", specialMap);
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            netBehavior.startGet4String(url, WHAT_ORDER_DATA);
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
            // When offline, handleAction never runs, so the pull-to-refresh indicators are stopped
            // here instead.
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }
    }
    
    //取消订单
    public void cancelOrder(String orderId) {
        Map<String, Object> specialMap = new HashMap<String, Object>();
        // A cancel is sent to SetOrder as OperationType 6 with the given OrderID. Its reply comes
        // back under WHAT_ORDER_CANCEL; when offline, only a toast is shown and no reload happens.
        specialMap.put("OperationType", 6);
        specialMap.put("OrderID", orderId);
        String url = ProductUrlUtil.generateReqUrl(this,
                (Configuration.getProperty("root_url")
                        + Configuration.getProperty("order_url_gateway")).replace("?", ""),
                "SetOrder", specialMap);
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            netBehavior.startGet4String(url, WHAT_ORDER_CANCEL);
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
}
