/*
 * Edits the member's home address and the store they belong to, then saves both. initData starts
 * the app-wide location client, which onStop stops. afterViewInit fires two requests: the saved
 * address list and the member info. handleAction routes each reply by its what code. It fills the
 * address labels and IDs from the first saved address, fills the store name and ID from the member
 * info, and locks every input when the member already has a card. Tapping a row opens a picker for
 * a result, and onActivityResult copies the chosen names and IDs back. saveAddress validates these
 * values and sends them; a successful save closes the screen, first opening the year-card list
 * when the GoCard extra was true.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.HomeAddressEntity;
import com.gartezo.xiyike.entity.MemberInfoEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.global.XiyikeApplication;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭地址界面
 * @类名：HomeAddressAty.java 
 */
public class HomeAddressAty extends BaseAty implements View.OnClickListener {

	private ImageView	imgBack;
	private TextView	textTitle;
	private TextView	textMore;

	private RelativeLayout	rlProvince;
	private RelativeLayout	rlCity;
	private RelativeLayout	rlTown;
	private RelativeLayout	rlStore;

	private TextView	textProvince;
	private TextView	textCity;
	private TextView	textTown;
	private TextView	textStoreName;

	private EditText	textDetailAddress;

	private Button		btnSave;

	/**
	 * The three what codes are consecutive (0x65, 0x66 and 0x67) so handleAction can tell the
	 * replies apart. Each request passes its own code to startGet4String.
	 */
	private static final int	WHAT_GET_HOMEADDTRESS	= 0x65;
	private static final int	WHAT_SAVE_HOMEADDTRESS	= WHAT_GET_HOMEADDTRESS + 1;	// 保存家庭地址
	private static final int	WHAT_USER_DATA			= WHAT_SAVE_HOMEADDTRESS + 1;

	/**
	 * Client held by XiyikeApplication. This screen only configures, starts and stops it.
	 */
	private LocationClient	mLocationClient;

	/**
	 * Coordinate type handed to the location options in initLocation.
	 */
	private String	coorType		= "gcj02";

	/**
	 * City used to list districts and stores. It is filled from a saved address's parentCityID or
	 * from a picker's cityId, and stays empty until one of them arrives.
	 */
	private String			cityId	= "";
	private String			strAddress	= "";
	/**
	 * ID sent as CityID when saving. It comes from the saved address's cityID or the downId a
	 * picker returns.
	 */
	private String			downId		= "";
	/**
	 * Set from the member info's UnitID or from the store picker. saveAddress refuses to send
	 * while it is empty.
	 */
	private String			storeId		= "";
	/**
	 * Filled only from the "code" extra of picker results and passed on to the store list. It is
	 * empty until a picker returns.
	 */
	private String			quyuId		= "";
	
	/**
	 * Read from the GoCard extra. When true, a successful save also opens YearCardListAty before
	 * closing.
	 */
	private boolean	goCardflag	= false;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_home_address;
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
		// 获取并启动定位客户端
		mLocationClient = ((XiyikeApplication) getApplication()).mLocationClient;
		// Options are applied before start so the client begins with this coordinate type and
		// interval.
		initLocation();
		mLocationClient.start();

		goCardflag	= getIntent().getBooleanExtra("GoCard", false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates once the screen is no longer visible. The matching start call is
		// in initData.
		mLocationClient.stop();
	}

	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);

		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("家庭地址");

		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);

		rlProvince = (RelativeLayout) findViewById(R.id.home_address_rl_province);
		rlProvince.setOnClickListener(this);

		rlCity = (RelativeLayout) findViewById(R.id.home_address_rl_city);
		rlCity.setOnClickListener(this);

		rlTown = (RelativeLayout) findViewById(R.id.home_address_rl_town);
		rlTown.setOnClickListener(this);

		textProvince = (TextView) findViewById(R.id.home_address_text_province);
		textCity = (TextView) findViewById(R.id.home_address_text_city);
		textTown = (TextView) findViewById(R.id.home_address_text_town);

		textDetailAddress = (EditText) findViewById(R.id.home_address_text_detail);

		rlStore = (RelativeLayout) findViewById(R.id.home_rl_store);
		rlStore.setOnClickListener(this);
		
		textStoreName = (TextView) findViewById(R.id.home_address_store_name);

		btnSave = (Button) findViewById(R.id.home_address_btn_save);
		btnSave.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		getHomeAddress();
		getUserInfo();
	}

	@Override
	public void handleAction(Message msg) {
		// Both startup requests reply here, and the dialog is cancelled by whichever reply comes
		// first.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(this, "网络请求异常");
			return;
		}
		switch (msg.what) {
			case WHAT_GET_HOMEADDTRESS:
				Gson gson = new Gson();
				// The generic type lets Gson fill content with HomeAddressEntity items.
				Type getHomeAddrTypeOfT = new TypeReference<CommonObjectEntity<HomeAddressEntity>>() {
				}.getType();
				CommonObjectEntity<HomeAddressEntity> getHomeAddrCommonEntity = gson.fromJson(result, getHomeAddrTypeOfT);
				int getHomeAddrResultCode = getHomeAddrCommonEntity.resultCode;
				if (getHomeAddrResultCode == 0) {
					// Only the first saved address is used. An empty or missing list leaves the
					// labels and IDs at their defaults without a message.
					if (getHomeAddrCommonEntity.content.getItemList() != null && getHomeAddrCommonEntity.content.getItemList().size() != 0) {
						textProvince.setText(getHomeAddrCommonEntity.content.getItemList().get(0).province);
						textCity.setText(getHomeAddrCommonEntity.content.getItemList().get(0).cityName);
						// The address's parentCityID becomes cityId, and its cityID becomes
						// downId. These are the same roles the pickers' cityId and downId extras
						// fill in onActivityResult.
						cityId = getHomeAddrCommonEntity.content.getItemList().get(0).parentCityID;
						textTown.setText(getHomeAddrCommonEntity.content.getItemList().get(0).districtName);

						strAddress = getHomeAddrCommonEntity.content.getItemList().get(0).address;
						downId = getHomeAddrCommonEntity.content.getItemList().get(0).cityID;

						textDetailAddress.setText(strAddress);
					}
				} else {
					ToastUtil.postShow(this, getHomeAddrCommonEntity.message);
				}
				break;

			case WHAT_SAVE_HOMEADDTRESS:

				try {
					JSONObject json = new JSONObject(result);
					// This reply carries a string "code" with 200 for success, unlike the
					// resultCode 0 of the other two replies. The server Message is shown in both
					// outcomes.
					int resultCode = Integer.valueOf(json.getString("code"));
					if (resultCode == 200) {
						ToastUtil.postShow(this, json.getString("Message"));
						// With GoCard set, the year-card list is started before this screen
						// terminates, so the user continues there after saving.
						if(goCardflag){
							Intent intentCard = new Intent(getActivity(), YearCardListAty.class);
							startActivity(intentCard);
							getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							terminate(null);
						}else{
							terminate(null);
						}
					} else {
						ToastUtil.postShow(this, json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
				// 用户信息
			case WHAT_USER_DATA:
				Gson userInfoGson = new Gson();
				Type userTypeOfT = new TypeReference<CommonObjectEntity<MemberInfoEntity>>() {
				}.getType();
				CommonObjectEntity<MemberInfoEntity> userCommon = userInfoGson.fromJson(result, userTypeOfT);
				int resultcode = userCommon.resultCode;
				if (resultcode == 0) {
					// An empty UnitName shows the "select store" prompt in place of a name.
					if (StringUtils.isEmpty(userCommon.data.bean.UnitName)) {
						textStoreName.setText("选择门店");
					} else {
						textStoreName.setText(userCommon.data.bean.UnitName);
					}
					
					// Copied even when empty; saveAddress will then ask the user to pick a store.
					storeId = userCommon.data.bean.UnitID;

					// 已有会员卡时不可修改地址和门店
					if(StringUtils.isEmpty(userCommon.data.bean.VipCardID)){
						rlProvince.setClickable(true);
						rlCity.setClickable(true);
						rlTown.setClickable(true);
						textDetailAddress.setEnabled(true);
						rlStore.setClickable(true);
						btnSave.setClickable(true);
					}else{
						rlProvince.setClickable(false);
						rlCity.setClickable(false);
						rlTown.setClickable(false);
						textDetailAddress.setEnabled(false);
						rlStore.setClickable(false);
						btnSave.setClickable(false);
					}
				} else {
					ToastUtil.postShow(this, "获取门店出错");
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
			case R.id.home_address_rl_province:
				// Request codes 200, 300, 400 and 500 identify the province, city, district and
				// store pickers in onActivityResult.
				Intent intent = new Intent(this, ProvinceListAty.class);
				startActivityForResult(intent, 200);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.home_address_rl_city:
				Intent intentCity = new Intent(this, CityListAty.class);
				// Passes the province label as currently shown, which may be the one loaded from
				// the saved address.
				intentCity.putExtra("Province", textProvince.getText().toString());
				startActivityForResult(intentCity, 300);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.home_address_rl_town:
				Intent intentTown = new Intent(this, DistrictListAty.class);
				// DistrictListAty reads this as its districtId parameter. If no city is known yet,
				// it is an empty string.
				intentTown.putExtra("districtId", cityId);
				startActivityForResult(intentTown, 400);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
				
			case R.id.home_rl_store:		
				Intent intentStore = new Intent(this, StoreListAty.class);
				// Both quyuId and cityId go to the store picker. quyuId is empty until some picker
				// has returned.
				intentStore.putExtra("quyuId", quyuId);
				intentStore.putExtra("cityId", cityId);
				startActivityForResult(intentStore, 500);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
				
			case R.id.home_address_btn_save:
				saveAddress();
				break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs result code 200. Leaving a picker without a result gives
		// RESULT_CANCELED, so nothing changes. A province result replaces all three labels and all
		// three IDs.
		if (requestCode == 200 && resultCode == 200) {
			textProvince.setText(data.getStringExtra("province"));
			textCity.setText(data.getStringExtra("city"));
			textTown.setText(data.getStringExtra("district"));

			downId = data.getStringExtra("downId");//区/市ID
			cityId = data.getStringExtra("cityId");//城市ID
			quyuId = data.getStringExtra("code");//商品区域ID
		} else if (requestCode == 300 && resultCode == 200) {

			// A city result keeps the province label and replaces the city, the town and their
			// IDs.
			textCity.setText(data.getStringExtra("city"));
			textTown.setText(data.getStringExtra("district"));

			cityId = data.getStringExtra("cityId");//城市ID
			downId = data.getStringExtra("downId");//区/市ID
			quyuId = data.getStringExtra("code");//商品区域ID
		} else if (requestCode == 400 && resultCode == 200) {

			textTown.setText(data.getStringExtra("district"));

			downId = data.getStringExtra("downId");//区/市ID
			// 区县列表不返回城市ID，此时保留已选城市
			if (data.hasExtra("cityId")) {
				cityId = data.getStringExtra("cityId");//城市ID
			}
			quyuId = data.getStringExtra("code");//商品区域ID
		} else if (requestCode == 500 && resultCode == 200) {
			// A store result changes only the store ID and name, leaving the address fields as
			// they are.
			storeId = data.getStringExtra("storeId");
			
			textStoreName.setText(data.getStringExtra("storeName"));
		}
	}
	
	/**
	 * <p>description 获取家庭地址(门店)
	 */
	private void getHomeAddress() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		// The member is identified by the userId stored in preferences.
		specialMap.put("HostVipID", PreferencesUtil.get(this, "userId"));
		String url = ProductUrlUtil.generateReqContentSpecialUrl(this,
				(Configuration.getProperty("root_url") + Configuration.getProperty("messagebind_url")).replace("?", ""), "getVipAddressList", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
			netBehavior.startGet4String(url, WHAT_GET_HOMEADDTRESS);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}

	/**
	 * <p>description 设置家庭地址(门店)
	 */
	private void saveAddress() {
		strAddress = textDetailAddress.getText().toString();
		// Checks run in order, detail address first and then store. The first failure shows its
		// prompt and nothing is sent. downId is not checked and goes out as it is.
		if (StringUtils.isEmpty(strAddress)) {
			ToastUtil.postShow(this, "请输入详细地址");
		}  else if (StringUtils.isEmpty(storeId)) {
			ToastUtil.postShow(this, "请选择门店");
		} else {
			Map<String, Object> specialMap = new HashMap<String, Object>();
			// The CityID parameter carries downId, not cityId.
			specialMap.put("CityID", downId);
			specialMap.put("Address", strAddress);
			specialMap.put("UnitID", storeId);
			String url = ProductUrlUtil.generateReqContentSpecialUrl(this,
					(Configuration.getProperty("root_url") + Configuration.getProperty("messagebind_url")).replace("?", ""), "setVipAddress", specialMap);
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
				netBehavior.startGet4String(url, WHAT_SAVE_HOMEADDTRESS);
			} else {
				ToastUtil.postShow(getActivity(), "请检查网络连接");
			}
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(coorType);
		// 1000 is given as the scan span, with GPS turned on.
		int span = 1000;
		try {
			span = Integer.valueOf(1000);
		} catch (Exception e) {
		}
		option.setScanSpan(span);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		mLocationClient.setLocOption(option);
	}
	/**
	 * <p>description 获取用户所属门店信息
	 */
	private void getUserInfo() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		// VipSource 1 is sent to the member-info method on url_gateway. The reply supplies the
		// store and card state handled under WHAT_USER_DATA.
		specialMap.put("VipSource", 1);
		String url = ProductUrlUtil.generateReqUrl(this,
				(Configuration.getProperty("root_url") + Configuration.getProperty("url_gateway")).replace("?", ""), "VIP.Login.GetMemberInfo", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_USER_DATA);
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}

}
