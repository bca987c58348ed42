/*
 * First step of a province-then-city picker. afterViewInit requests the province list, and a
 * successful reply is appended to the list shown by ListDataAdapter. Tapping a row opens
 * CityListAty for a result; when that screen returns code 200, the chosen province name is added
 * to its result intent, and the result is passed back to this screen's caller before this screen
 * closes.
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
import com.gartezo.xiyike.adapter.ListDataAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.ProvinceEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 省份列表
 *
 */
public class ProvinceListAty extends BaseAty implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final int WHAT_PROVINCE_DATA = 101;
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	/**
	 * Backing data for the adapter, filled from the server reply and indexed by position in
	 * onItemClick.
	 */
	private List<ProvinceEntity> list;
	private ListView listView;
	private ListDataAdapter adapter;
	/**
	 * Remembers the tapped province until CityListAty returns, so onActivityResult can attach it.
	 */
	private String provinceName;
	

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
		list = new ArrayList<ProvinceEntity>();
		// The adapter is given the same list object that handleAction later appends to, which is
		// why notifyDataSetChanged alone is enough to show the data.
		adapter = new ListDataAdapter(this);
		adapter.setList(list);
	}

	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("省份列表");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.province_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void afterViewInit() {
		getProvinceData();
	}

	@Override
	public void handleAction(Message msg) {
		// No progress dialog is opened by getProvinceData, but dismissing one here is done for
		// every reply anyway.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(this, "网络请求异常");
		} else {
			switch (msg.what) {
			case WHAT_PROVINCE_DATA:
				Gson gson = new Gson();
				CommonObjectEntity<ProvinceEntity> commonEntity = gson
						.fromJson(
								result,
								new TypeReference<CommonObjectEntity<ProvinceEntity>>() {
								}.getType());
				int resultCode = commonEntity.resultCode;
				// A non-zero resultCode leaves the list empty with no message; the list is
				// appended to and never cleared, so it is filled only once per screen instance.
				if (resultCode == 0) {
					list.addAll(commonEntity.content.getProvinceList());
					adapter.notifyDataSetChanged();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		provinceName = list.get(position).Province;
		Intent intent = new Intent(this,CityListAty.class);
		// Sent as extra "Province" (capital P); the name is returned to the caller under
		// "province" (lower case) in onActivityResult.
		intent.putExtra("Province", list.get(position).Province);
		// Request code 200 must match the check in onActivityResult.
		startActivityForResult(intent, 200);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void getProvinceData(){
		Map<String, Object> specialMap = new HashMap<String, Object>();
		// The '?' is stripped before generateReqContentSpecialUrl builds the getProvince request,
		// with an empty parameter map.
		String url = ProductUrlUtil.generateReqContentSpecialUrl(this,
				(Configuration.getProperty("root_url")
						+ Configuration.getProperty("messagebind_url"))
								.replace("?", ""), "getProvince", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_PROVINCE_DATA);
		}else{
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 200: the request code from onItemClick and the result code set by
		// CityListAty. A cancelled city choice therefore keeps this screen open.
		if(requestCode == 200 && resultCode == 200){
			// The city screen's result intent is reused, so the caller gets its extras plus the
			// province name, with result code 200.
			data.putExtra("province", provinceName);
			setResult(200, data);
			finish();
		}
	}
}
