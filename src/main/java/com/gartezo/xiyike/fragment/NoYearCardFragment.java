/*
 * Entry page for a member without a year card, offering binding, choosing a card, or a page with
 * more details. Each resume fetches the member info, and handleAction keeps only the
 * hasFamilyAddress flag from the reply. onClick sends guests (no stored userId) to login, then
 * uses that flag to choose between the home-address screen and the card list.
 */
package com.gartezo.xiyike.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsanor.lib.ui.BaseFragment;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.MemberInfoEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.ui.BindAty;
import com.gartezo.xiyike.ui.HomeAddressAty;
import com.gartezo.xiyike.ui.LoginAty;
import com.gartezo.xiyike.ui.YearCarMoreAty;
import com.gartezo.xiyike.ui.YearCardListAty;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class NoYearCardFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * getInstance creates this once, then hands back the same fragment on every call.
	 */
	public static NoYearCardFragment instance;

	private ImageView imgBind, imgCard;
	private TextView learnMore;

	private static final int WHAT_VIP_DATA = 101;
	
	/**
	 * Stays 0 until a successful reply sets it, so a card tap before then goes to the home-address
	 * screen.
	 */
	private int hasFamilyAddress = 0;

	public static NoYearCardFragment getInstance() {
		if (null == instance) {
			instance = new NoYearCardFragment();
		}
		return instance;
	}

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_no_year_card;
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

	}

	@Override
	protected void initView(View v) {
		imgBind = (ImageView) v.findViewById(R.id.year_card_img_bind);
		imgBind.setOnClickListener(this);
		imgCard = (ImageView) v.findViewById(R.id.year_card_img);
		imgCard.setOnClickListener(this);
		learnMore = (TextView) v.findViewById(R.id.year_card_text_more);
		learnMore.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
		// The dialog shown by getVipInfo is closed before the reply is checked, so an empty reply
		// also closes it.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(getActivity(), "网络请求异常");
		} else {
			switch (msg.what) {
			case WHAT_VIP_DATA:
				Type type = new TypeReference<CommonObjectEntity<MemberInfoEntity>>() {}.getType();
				Gson gson = new Gson();
				CommonObjectEntity<MemberInfoEntity> commonEntity = gson.fromJson(result, type);
				int resultCode = commonEntity.resultCode;
				if (0 == resultCode) {
					// Only this flag is kept from the member info. A nonzero resultCode leaves the
					// earlier value as it was and shows the server message.
					hasFamilyAddress = commonEntity.data.bean.hasFamilyAddress;
				} else {
					ToastUtil.postShow(getActivity(), commonEntity.message);
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching again on every resume picks up a home address added on HomeAddressAty before
		// the user taps the card again.
		getVipInfo();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_card_img_bind:
			// An empty stored userId is treated as signed out, so the login screen opens instead
			// of the bind screen.
			if (StringUtils.isEmpty(PreferencesUtil.get(getActivity(), "userId"))) {
	        	Intent intentLogin = new Intent(getActivity(), LoginAty.class);
		        startActivity(intentLogin);
		        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        } else {
	        	Intent intentbind = new Intent(getActivity(), BindAty.class);
				startActivity(intentbind);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        }
			break;

		case R.id.year_card_img:
			if (StringUtils.isEmpty(PreferencesUtil.get(getActivity(), "userId"))) {
	        	Intent intentLogin = new Intent(getActivity(), LoginAty.class);
		        startActivity(intentLogin);
		        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        } else {
	        	// A member with no home address on record goes to HomeAddressAty first, with
	        	// GoCard set to true; any other value opens the card list directly.
	        	if (hasFamilyAddress == 0) {
	        		Intent intentFamily = new Intent(getActivity(), HomeAddressAty.class);
	        		intentFamily.putExtra("GoCard", true);
		        	startActivity(intentFamily);
		        	getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        	} else {
	        		Intent intentFamily = new Intent(getActivity(), YearCardListAty.class);
	        		startActivity(intentFamily);
	        		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        	}
	        }
			break;
			
		case R.id.year_card_text_more:
			// The "more" link opens its page without a login check, unlike the two image taps.
			Intent intent = new Intent(getActivity(), YearCarMoreAty.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	/**
     * 获取用户信息
     */
    private void getVipInfo() {
        Map<String, Object> specialMap = new HashMap<>();
        specialMap.put("VipSource", 1);
        String url = Configuration.getProperty("root_url") + Configuration.getProperty("url_gateway");
        // Every "?" in the joined base URL is removed before ProductUrlUtil builds the
        // GetMemberInfo request, in the same way as the year-card page.
        url = url.replace("?", "");
        url = ProductUrlUtil.generateReqUrl(getActivity(), url, "VIP.Login.GetMemberInfo", specialMap);
        
        if (CommonUtils.isNetworkAvailable(getActivity())) {
        	netBehavior.startGet4String(url, WHAT_VIP_DATA);
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
    }

}
