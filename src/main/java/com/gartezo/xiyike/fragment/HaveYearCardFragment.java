/*
 * Shows the signed-in member's year card and sales ranking, and opens the payment screen for that
 * card. Each time the fragment resumes, getUserInfo requests the member info, and handleAction
 * reads the reply twice, once as rank data and once as member data. The rank list goes to the
 * adapter, and the card fields go to the text views. handleAction also keeps the card name, IDs
 * and yearly amount in fields, which onClick later puts into the payment Intent.
 */
package com.gartezo.xiyike.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsanor.lib.ui.BaseFragment;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.VipRankAdapter;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.MemberInfoEntity;
import com.gartezo.xiyike.entity.RankEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.ui.PayMethodAty;
import com.gartezo.xiyike.util.ProductUrlUtil;
import com.gartezo.xiyike.view.ListViewForScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class HaveYearCardFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * getInstance creates this once, then hands back the same fragment on every call.
	 */
	public static HaveYearCardFragment instance;
	
	/**
	 * The adapter holds this same list, so handleAction changes it in place and then notifies the
	 * adapter instead of setting a new list.
	 */
	private List<RankEntity> list;
	private VipRankAdapter adapter;
	
	private ScrollView scrollView;
	private TextView textCardType, textCardNo, textVipName, textStoreName, textCardTime, textPay, textTips, textRank;
	private ListViewForScrollView listView;
	private LinearLayout linearShadow, linearContain;
	
	/**
	 * These stay null (price 0) until a reply with resultCode 0 arrives, so tapping pay before
	 * then sends empty extras to PayMethodAty.
	 */
	private String cardName, vipCardId, vipCardTypeId, strVipName;
	private double price;
	
	/**
	 * Tags the member-info request so that handleAction can tell its reply apart.
	 */
	private static final int WHAT_USER_DATA = 101;

	public static HaveYearCardFragment getInstance() {
		if (null == instance) {
			instance = new HaveYearCardFragment();
		}
		return instance;
	}

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_have_year_card;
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
		list = new ArrayList<RankEntity>();
		adapter = new VipRankAdapter(getActivity());
		adapter.setList(list);
	}

	@Override
	protected void initView(View v) {
		textCardType = (TextView) v.findViewById(R.id.vip_info_text_card_type);
		textCardNo = (TextView) v.findViewById(R.id.vip_info_text_cardno);
		textVipName = (TextView) v.findViewById(R.id.vip_info_text_vip_name);
		textStoreName = (TextView) v.findViewById(R.id.vip_info_text_store_name);
		textCardTime = (TextView) v.findViewById(R.id.vip_info_text_time);
		linearShadow = (LinearLayout) v.findViewById(R.id.hava_year_card_linear_shadow);
		textPay = (TextView) v.findViewById(R.id.text_pay);
		textPay.setOnClickListener(this);
		scrollView = (ScrollView) v.findViewById(R.id.hava_year_scrollview);
		listView = (ListViewForScrollView) v.findViewById(R.id.vip_info_listview);
		listView.setAdapter(adapter);
		// Keeps the list inside the ScrollView from taking focus, so the page is not scrolled to
		// the list when it fills.
		listView.setFocusable(false);
		linearContain = (LinearLayout) v.findViewById(R.id.hava_card_star_contain);
		textRank = (TextView) v.findViewById(R.id.hava_card_text_rank);
		textTips = (TextView) v.findViewById(R.id.hava_card_text_tip);
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
		// The progress dialog shown by getUserInfo is closed first, so it also closes on an empty
		// or failed reply.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(getActivity(), "网络请求异常");
		} else {
			switch (msg.what) {
			case WHAT_USER_DATA:
				// The same JSON body is parsed into two typed views: the RankEntity view gives the
				// rank list and Rank, and the MemberInfoEntity view gives the card and holder
				// fields.
				Type type = new TypeReference<CommonObjectEntity<RankEntity>>() {}.getType();
				Gson gson = new Gson();
				CommonObjectEntity<RankEntity> commonEntity = gson.fromJson(result, type);
				type = new TypeReference<CommonObjectEntity<MemberInfoEntity>>() {}.getType();
				CommonObjectEntity<MemberInfoEntity> commonMem = gson.fromJson(result, type);
				int resultCode = commonEntity.resultCode;
				if (0 == resultCode) {
	                list.clear();
	                // Clearing before adding replaces the earlier rows, so a refresh on each
	                // resume does not add the same ranks again.
	                list.addAll(commonEntity.data.getMemberRankList());
	                adapter.notifyDataSetChanged();
	                textCardType.setText(commonMem.data.bean.VipCardName);
	                textCardNo.setText(commonMem.data.bean.VipCardCode);
	                cardName = commonMem.data.bean.VipCardName;
	                vipCardId = commonMem.data.bean.VipCardID;
	                vipCardTypeId = commonMem.data.bean.VipCardTypeID;
	                price = commonMem.data.bean.YearAmount;
	                strVipName = commonMem.data.bean.VipName;
	                // Falls back to the real name when no member name is set.
	                if (StringUtils.isEmpty(strVipName)) {
	                	strVipName = commonMem.data.bean.VipRealName;
	                }
	                textVipName.setText("持卡人：" + strVipName);
	                textStoreName.setText(commonMem.data.bean.UnitName);
	                // A card counts as valid only when HasPay is exactly 1; any other value shows
	                // the shadow overlay and the "invalid card" text instead of the dates.
	                if (commonMem.data.bean.HasPay != 1) {
	                	textCardTime.setText("当前卡无效");
	                	linearShadow.setVisibility(View.VISIBLE);
	                } else {
	                	linearShadow.setVisibility(View.GONE);
	                	textCardTime.setText("有效期:" + commonMem.data.bean.BeginDate + "-" + commonMem.data.bean.EndDate);
	                }
	                String strRank = "当前排名" + commonEntity.data.bean.Rank + "位";
	                SpannableString rankText = new SpannableString(strRank);
	                // The span runs from after the 4-character prefix up to the last character.
	                // For Rank 12 the text "当前排名12位" has length 7, so characters 4 to 6 ("12")
	                // turn red.
	                rankText.setSpan(new ForegroundColorSpan(Color.RED), 4, strRank.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                textRank.setText(rankText);
	                // The shown count is DiffCount plus one. The red span starts after the
	                // 2-character prefix and stops before the 11-character suffix. For DiffCount 4
	                // the text has length 14, so span 2 to 3 covers "5".
	                String strTips = "还差" + (commonMem.data.bean.DiffCount + 1) + "件就可以打败前一位啦!";
	                SpannableString tipsText = new SpannableString(strTips);
	                tipsText.setSpan(new ForegroundColorSpan(Color.RED), 2, strTips.length() - 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                textTips.setText(tipsText);
	                // Old stars are removed first so that repeated refreshes do not pile up icons;
	                // a Stars value of 0 or less leaves the row empty.
	                linearContain.removeAllViews();
	                for (int i = 0; i < commonMem.data.bean.Stars; i++) {
	                	ImageView imageView = new ImageView(getActivity());
						imageView.setBackgroundResource(R.drawable.yc_stars);
						linearContain.addView(imageView);
					}
				} else {
					ToastUtil.postShow(getActivity(), commonEntity.message);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_pay:
			Intent intent = new Intent(getActivity(), PayMethodAty.class);
			intent.putExtra("name", cardName);
        	intent.putExtra("VipCardTypeID", vipCardTypeId);
        	// The yearly amount is cut to a whole number, so 99.9 is sent as 99.
        	intent.putExtra("price", (int)(price));
        	intent.putExtra("VipCardID", vipCardId);
        	startActivity(intent);
        	getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is fetched again on every resume, so the page shows changes made on the payment
		// screen; the scroll view then jumps back to the top.
		getUserInfo();
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
     * 获取用户信息
     */
    private void getUserInfo() {
        Map<String, Object> specialMap = new HashMap<>();
        specialMap.put("VipSource", 1);
        String url = Configuration.getProperty("root_url") + Configuration.getProperty("url_gateway");
        // Every "?" in the joined base URL is removed before ProductUrlUtil builds the request URL
        // for the GetMemberInfo method.
        url = url.replace("?", "");
        url = ProductUrlUtil.generateReqUrl(getActivity(), url, "VIP.Login.GetMemberInfo", specialMap);
        
        if (CommonUtils.isNetworkAvailable(getActivity())) {
        	// The reply comes back to handleAction under WHAT_USER_DATA. With no network, no
        	// request is made and only a toast appears.
        	netBehavior.startGet4String(url, WHAT_USER_DATA);
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
    }

}
