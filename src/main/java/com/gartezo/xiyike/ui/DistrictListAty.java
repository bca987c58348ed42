/*
 * Shows the districts under the ID passed in the launching intent and hands the tapped one back to
 * the caller. initData reads the ID and builds the list and adapter, initView wires the header and
 * list view, and afterViewInit sends the request. handleAction parses the JSON reply with Gson and
 * appends its entries. onItemClick returns the entry's Name, DistrictID and Code with result code
 * 200, which is the code HomeAddressAty checks for its request 400.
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
import com.google.gson.reflect.TypeToken;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.DistrictDataAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.DistrictEntity;
import com.gartezo.xiyike.entity.DistrictInfo;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 区市列表
 * 
 * @类名：DistrictListAty.java
 */
public class DistrictListAty extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ImageView		imgBack;
	private TextView		textTitle;
	private TextView		textMore;

	private ListView		listView;

	/**
	 * Backing data passed to the adapter in initData. handleAction appends to it, and onItemClick
	 * reads from it by the tapped position, so a tapped row maps to the entry at the same index.
	 */
	private List<DistrictEntity>	list;
	private DistrictDataAdapter		adapter;

	private static final int	WHAT_DISTRICT_DATA		= 0x65;

	/**
	 * Parent ID read from the "districtId" extra. HomeAddressAty fills it with its cityId, and it
	 * is sent unchanged as the request parameter.
	 */
	private String			districtId;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_province_list;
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
		districtId = getIntent().getStringExtra("districtId");
		list = new ArrayList<DistrictEntity>();
		adapter = new DistrictDataAdapter(this);
		adapter.setList(list);
	}

	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);

		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("区县列表");

		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.province_listview);
		// Uses the adapter created in initData, so initData has to run before initView.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		getDistrictData();
	}

	@Override
	public void handleAction(Message msg) {
		// The progress dialog is cancelled first so it closes on every reply, including an empty
		// one. An empty body stops here with a network-error toast.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(this, "网络请求异常");
			return;
		}
		switch (msg.what) {
			case WHAT_DISTRICT_DATA:
				Gson gson = new Gson();
				Type type = new TypeToken<DistrictInfo<DistrictEntity>>() {
				}.getType();
				DistrictInfo<DistrictEntity> resultEntity = gson.fromJson(result, type);
				// Only code 200 counts as success. Entries are appended without clearing the list,
				// and notifyDataSetChanged makes the list view redraw. Any other code shows the
				// server's description.
				if (resultEntity.code == 200) {
					list.addAll(resultEntity.content);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.postShow(this, resultEntity.description);
				}
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_img_left_back:
				terminate(v);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("district", list.get(position).Name);
		data.putExtra("downId", list.get(position).DistrictID);
		data.putExtra("code", list.get(position).Code);//商品区域ID
		// HomeAddressAty's onActivityResult requires result code 200. No cityId extra is put here,
		// which is why that branch keeps its existing cityId.
		setResult(200, data);
		finish();
	}


	/**
	 * 获取区市列表数据
	 */
	private void getDistrictData() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("districtId", districtId);
		// Joins the root and messagebind URLs, removes every "?", and names the service method.
		// With no network, no request is sent and the list stays empty.
		String url = ProductUrlUtil.generateReqContentSpecialUrl(this,
				(Configuration.getProperty("root_url") + Configuration.getProperty("messagebind_url")).replace("?", ""), "getDistrictsByDistricID",
				specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_DISTRICT_DATA);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}
}
