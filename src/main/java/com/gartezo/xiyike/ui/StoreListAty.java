/*
 * Lets the user pick a store from a paged list fetched from the gateway. getStoreData builds the
 * request from the area id in the intent, the shared XiyikeApplication.position and the current
 * PageIndex, and sends it through netBehavior under WHAT_GET_STORE. The reply arrives in
 * handleAction, which appends the stores to the list shared with the adapter. Pulling down resets
 * to page 0 and clears the adapter, and pulling up asks for the next page. Tapping a row returns
 * that store's id and name to the caller.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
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
import com.gartezo.xiyike.adapter.StoreAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.StoreEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.XiyikeApplication;
import com.gartezo.xiyike.util.ProductUrlUtil;
import com.gartezo.xiyike.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 门店列表界面
 */
public class StoreListAty extends BaseAty implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private PullToRefreshView refreshView;
	private ListView listView;
	private TextView textTitle,textMore;
	private ImageView imgBack,emptyView;
	private List<StoreEntity> list;
	private StoreAdapter adapter;
	/**
	 * quyuId comes from the "quyuId" intent extra and is sent as CityCode.
	 */
	private String quyuId,cityCode;
	//请求码
	private static final int WHAT_GET_STORE = 101;
	//页码
	private int PageIndex = 0;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_store_list;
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
		list = new ArrayList<StoreEntity>();
		adapter = new StoreAdapter(this);
		// The adapter is given this same list, so stores that handleAction appends show after
		// notifyDataSetChanged.
		adapter.setList(list);
		quyuId = getIntent().getStringExtra("quyuId");
		System.out.println(XiyikeApplication.position+">>>>>>>>>>");
	}

	@Override
	protected void initView() {
		imgBack =(ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle =(TextView)findViewById(R.id.head_text_center_title);
		textTitle.setText("选择门店");
		textMore = (TextView)findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		
		refreshView = (PullToRefreshView)findViewById(R.id.store_list_refreshview);
		listView =(ListView)findViewById(R.id.store_list_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// Hidden until the first response; handleAction sets it visible again once a response has
		// been parsed.
		listView.setVisibility(View.INVISIBLE);
		emptyView =(ImageView) findViewById(R.id.store_empty_view);
		listView.setEmptyView(emptyView);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull-down restarts from page 0 and clears the adapter before fetching, so the
				// fresh first page is not added after old rows.
				PageIndex =0;
				adapter.clear();
				getStoreData();
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// A pull-up asks for the next page, for example page 2 after two pull-ups, and its
				// stores are appended below the current ones.
				PageIndex ++;
				getStoreData();
			}
		});
	}

	@Override
	protected void afterViewInit() {
		getStoreData();
	}

	@Override
	public void handleAction(Message msg) {
		// Both indicators and the progress dialog are ended before the result is checked, so
		// neither a pull nor the dialog stays open after a failed request.
		refreshView.onHeaderRefreshComplete();
		refreshView.onFooterRefreshComplete();
		DialogUtils.cancelProgressDialog();
		String result =(String)msg.obj;
		// An empty result is taken as a network failure and only shows a toast.
		if(StringUtils.isEmpty(result)){
			ToastUtil.postShow(this, "网络请求异常");
		}else{
			switch (msg.what) {
			case WHAT_GET_STORE:
				Gson gson = new Gson();
				CommonObjectEntity<StoreEntity> commonEntity =gson.fromJson(result, new TypeReference<CommonObjectEntity<StoreEntity>>(){}.getType());
				int resultCode = commonEntity.resultCode;
				// resultCode 0 means success, and a null store list is skipped. Any other code
				// shows the server's message, and the rows already in the list stay.
				if(resultCode==0){
					if(commonEntity.data.getStoreListInfo()!=null){
					list.addAll(commonEntity.data.getStoreListInfo());
					}
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.postShow(this, commonEntity.message);
				}
				listView.setVisibility(View.VISIBLE);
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
		Intent intent = new Intent();
		// The position indexes the list that backs the adapter, so the row's store id and name go
		// back to the caller.
		intent.putExtra("storeId", list.get(position).StoreID);
		intent.putExtra("storeName", list.get(position).StoreName);
		// The caller gets result code 200 with the "storeId" and "storeName" extras.
		setResult(200,intent);
		finish();
	}
	//门店
	private void getStoreData(){
		Map<String, Object> specialMap = new HashMap<String, Object>();
		// With no area id, "-00" is sent as CityCode in its place.
		if(StringUtils.isEmpty(quyuId)){
			specialMap.put("CityCode", "-00");
		}else{
		specialMap.put("CityCode", quyuId);
		}
		specialMap.put("Position", XiyikeApplication.position);
		specialMap.put("PageIndex", PageIndex);
		// Ten stores per page, so PageIndex 2 asks for the third block of ten.
		specialMap.put("PageSize", 10);
		// The gateway address is "root_url" plus "url_gateway" with any "?" removed, and it is
		// passed to generateReqUrl with the method name and the parameters above.
		String url = ProductUrlUtil.generateReqUrl(this, (Configuration.getProperty("root_url")+Configuration.getProperty("url_gateway")).replace("?", ""), "UnitAndItem.Unit.SearchStoreList", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			DialogUtils.showProgressDialog(
					getActivity(),
					getString(R.string.loadingTitle),
					true);
			netBehavior.startGet4String(url, WHAT_GET_STORE);
		} else {
			ToastUtil.postShow(getActivity(),
					"请检查网络连接");
			// With no network no request is sent, so the pull indicators are ended here, since
			// handleAction will not run.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
	}
}
