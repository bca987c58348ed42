/*
 * Home screen. After the views are set up it fetches the event picture list and fills both a
 * ViewPager of inflated picture views and the ImageCycleView carousel. On each resume, if a userId
 * is saved, it also fetches member info and caches UnitImageURL and hasFamilyAddress. Those cached
 * values decide where the region and booking taps go: LoginAty when no userId is saved,
 * HomeAddressAty while hasFamilyAddress is 0, and otherwise RegionAty or BookingAty. Two booking
 * images rock back and forth while the screen is resumed, and the back key must be pressed twice
 * within two seconds to leave the app.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.PicturePagerAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.EventPicEntity;
import com.gartezo.xiyike.entity.MemberInfoEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.util.ImageLoaderUtil;
import com.gartezo.xiyike.util.ProductUrlUtil;
import com.gartezo.xiyike.view.ImageCycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

/**
 * @Description: 主页面
 * @ClassName: MainAty
 */

public class MainAty extends BaseAty implements View.OnClickListener {

	/**
	 * Request tags that handleAction matches against msg.what; they only need to be distinct
	 * within this screen.
	 */
	private static final int WHAT_PIC_DATA = 101;
	private static final int WHAT_USER_DATA = 102;

	private ImageView imgBack;
	private TextView textMore;
	private TextView textTitle;

	private ViewPager viewPager;
	/**
	 * The views behind PicturePagerAdapter. handleAction appends one view per event picture and
	 * then calls notifyDataSetChanged on the adapter.
	 */
	private List<View> list;
	private PicturePagerAdapter adapter;

	private View viewContain;
	private View viewOrder;
	private View viewRegion;
	private View viewDescrible;

	private ImageView imgBooking3;
	private ImageView imgBooking2;

	/**
	 * Taken from member info and passed to RegionAty as the "UnitImageURL" extra. It stays null
	 * until a GetMemberInfo request succeeds.
	 */
	private String UnitImageURL;
	
	private RotateAnimation animation_rotate2; 
	private RotateAnimation animation_rotate3; 
	
	private ImageView imgBooking;

	// 轮播
	private ImageCycleView mAdView;
	/**
	 * The picture list from the last successful reply; the carousel click listener reads from it
	 * by position.
	 */
	private List<EventPicEntity> infos = new ArrayList<EventPicEntity>();
	
	/**
	 * Stays 0 until member info reports otherwise. While it is 0, region and booking taps open
	 * HomeAddressAty.
	 */
	private int hasFamilyAddress = 0;;
	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_main;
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
		// The adapter wraps this same list, and initView attaches it to viewPager, so appending
		// views here and notifying the adapter updates the pager.
		list = new ArrayList<View>();
		adapter = new PicturePagerAdapter(list);
	}

	@Override
	protected void initView() {

		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setVisibility(View.GONE);

		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("");
		textTitle.setBackgroundResource(R.drawable.easy_laundry);

		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);

		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		viewPager = (ViewPager) findViewById(R.id.main_view_pager);
		viewPager.setAdapter(adapter);

		viewContain = findViewById(R.id.main_item_contain);
		viewContain.setOnClickListener(this);
		viewOrder = findViewById(R.id.main_item_place_order);
		viewOrder.setOnClickListener(this);
		viewRegion = findViewById(R.id.main_item_region);
		viewRegion.setOnClickListener(this);
		viewDescrible = findViewById(R.id.main_item_decsrible);
		viewDescrible.setOnClickListener(this);

		imgBooking = (ImageView) findViewById(R.id.main_img_booking);
		imgBooking.setOnClickListener(this);

		imgBooking2 = (ImageView) findViewById(R.id.main_img_booking2);
		imgBooking3 = (ImageView) findViewById(R.id.main_img_booking3);
		
		// Rotates from 0 to -5 degrees around the image centre over one second, then reverses,
		// forever. animation_rotate3 does the same to +5 degrees, so the two images rock in
		// opposite directions.
		animation_rotate2=new RotateAnimation(0f, -5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		animation_rotate2.setRepeatCount(Animation.INFINITE); 
		animation_rotate2.setFillAfter(true); 
		animation_rotate2.setRepeatMode(Animation.REVERSE);
		animation_rotate2.setDuration(1000);
		
		animation_rotate3=new RotateAnimation(0f, 5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
		animation_rotate3.setRepeatCount(Animation.INFINITE); 
		animation_rotate3.setFillAfter(true); 
		animation_rotate3.setRepeatMode(Animation.REVERSE);
		animation_rotate3.setDuration(1000);
		
		// The animations also restart in onResume and are cleared in onPause, so they run only
		// while the screen is in front.
		imgBooking2.startAnimation(animation_rotate2);
		imgBooking3.startAnimation(animation_rotate3);
	}
	@Override
	protected void onResume() {
		super.onResume();
		imgBooking2.startAnimation(animation_rotate2);
		imgBooking3.startAnimation(animation_rotate3);
		// Member info is fetched again on every resume while a userId is saved, so coming back
		// from LoginAty or HomeAddressAty refreshes hasFamilyAddress and UnitImageURL.
		if(!StringUtils.isEmpty(PreferencesUtil.get(this, "userId"))){
			getUserInfo();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		imgBooking2.clearAnimation();
		imgBooking3.clearAnimation();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void afterViewInit() {
		getPicData();
	}

	@Override
	public void handleAction(Message msg) {
		// Both requests show a progress dialog, and any reply closes it.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(this, "网络请求异常");
		} else {
			switch (msg.what) {
			case WHAT_PIC_DATA:
				Gson gson = new Gson();
				CommonObjectEntity<EventPicEntity> commonResult = gson
						.fromJson(
								result,
								new TypeReference<CommonObjectEntity<EventPicEntity>>() {
								}.getType());
				int resultCode = commonResult.resultCode;
				if (resultCode == 0) {

					// For each entry, one picture_item view is inflated, its image is loaded from
					// PicUrl, and the view is appended to list.
					if (commonResult.data.getEventPicList() != null) {
						for (int i = 0; i < commonResult.data.getEventPicList()
								.size(); i++) {
							View view = View.inflate(this,
									R.layout.picture_item, null);
							ImageView img = (ImageView) view
									.findViewById(R.id.picture_item_img);
							ImageLoaderUtil.displayImageByUrl(img,
									commonResult.data.getEventPicList().get(i).PicUrl);
							list.add(view);
						}
					}
					// A missing or empty list returns early, so neither the carousel nor
					// notifyDataSetChanged runs.
					infos = commonResult.data.getEventPicList();
					if (infos == null || infos.size() == 0) {
						return;
					}

					mAdView.setImageResources((ArrayList<EventPicEntity>)infos,mAdCycleViewListener);
					
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.postShow(this, commonResult.message);
				}
				break;
				
			case WHAT_USER_DATA:
				Gson gsonUser = new Gson();
				CommonObjectEntity<MemberInfoEntity> commonEntity = gsonUser
						.fromJson(
								result,
								new TypeReference<CommonObjectEntity<MemberInfoEntity>>() {
								}.getType());

				int code = commonEntity.resultCode;
				if (code == 0) {
					// These values are cached for onClick, which reads them the next time region
					// or booking is tapped.
					UnitImageURL = commonEntity.data.bean.UnitImageURL;
					hasFamilyAddress = commonEntity.data.bean.hasFamilyAddress;
				} else {
					ToastUtil.postShow(this, commonEntity.message);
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

		case R.id.main_item_contain:
			Intent intentContain = new Intent(this, ContainAty.class);
			startActivity(intentContain);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.main_item_place_order:
			Intent intentOrder = new Intent(this, HowPlaceOrderAty.class);
			startActivity(intentOrder);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.main_item_region:
			// The checks run in order: not logged in goes to LoginAty, no family address goes to
			// HomeAddressAty, and only then does the region screen open.
			if(StringUtils.isEmpty(PreferencesUtil.get(this, "userId"))){
				Intent intentLogin = new Intent(this, LoginAty.class);
				startActivity(intentLogin);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			// Because hasFamilyAddress defaults to 0, a tap made before member info arrives also
			// goes to HomeAddressAty.
			if (hasFamilyAddress == 0) {
				Intent intentAddress = new Intent(this, HomeAddressAty.class);
				startActivity(intentAddress);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			
			Intent intentRegion = new Intent(this, RegionAty.class);
			intentRegion.putExtra("UnitImageURL", UnitImageURL);
			startActivity(intentRegion);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.main_item_decsrible:
			Intent intentDescrible = new Intent(this, DescribleAty.class);
			startActivity(intentDescrible);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.main_img_booking:
			
			// Same order of checks as the region tap, ending at BookingAty.
			if(StringUtils.isEmpty(PreferencesUtil.get(this, "userId"))){
				Intent intentLogin = new Intent(this, LoginAty.class);
				startActivity(intentLogin);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			if( hasFamilyAddress == 0){
				Intent intentAddress=new Intent(this, HomeAddressAty.class);
				startActivity(intentAddress);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			
			}

			Intent intentBook = new Intent(this, BookingAty.class);
			startActivity(intentBook);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	private void getPicData() {
		Map<String, Object> specialMap = new HashMap<String, Object>();

		// The picture list uses vip_url_gateway with an empty parameter map, unlike the
		// member-info request, which uses url_gateway.
		String url = ProductUrlUtil
				.generateReqUrl(this, (Configuration.getProperty("root_url")
						+ Configuration.getProperty("vip_url_gateway"))
								.replace("?", ""),
						"GetEventPicList", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_PIC_DATA);
			DialogUtils.showProgressDialog(getActivity(),
					getString(R.string.loadingTitle), true);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}

	/**
	 * Requests GetMemberInfo with only VipSource set; the reply is handled under WHAT_USER_DATA.
	 */
	private void getUserInfo() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("VipSource", 1);

		String url = ProductUrlUtil
				.generateReqUrl(this, (Configuration.getProperty("root_url")
						+ Configuration.getProperty("url_gateway"))
								.replace("?", ""),
						"VIP.Login.GetMemberInfo", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_USER_DATA);
			DialogUtils.showProgressDialog(getActivity(),
					getString(R.string.loadingTitle), true);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}
	
	
	/**
	 * Static, so it is shared by every instance. It is true for two seconds after the first back
	 * press.
	 */
	private static Boolean isExit = false;
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press calls exitBy2Click, and returning false keeps the screen open. A
		// second press within two seconds finishes every activity through AppManager and then
		// hands the key to the default handling. All other keys also return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				AppManager.getAppManager().finishAllActivity();
				return super.onKeyDown(keyCode, event);
			} else {
				exitBy2Click();
			}
		}
	    return false;
	  }

	  private void exitBy2Click() {
	    if (isExit == false) {
	      isExit = true;
	      Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	      Timer tExit = new Timer();
	      // After 2000 ms the timer thread clears the flag and cancels its own Timer, so the next
	      // back press starts the cycle again.
	      tExit.schedule(new TimerTask() {
	        @Override
	        public void run() {
	          isExit = false;
	          tExit.cancel();
	        }
	      }, 2000);
	    }
	  }
	  
	 /**
	  * A carousel click opens EventDetailAty with the ClickUrl and PicName of the entry in infos
	  * at that position. Carousel images are loaded through ImageLoader.
	  */
	 private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

			@Override
			public void onImageClick(EventPicEntity info, int position, View imageView) {
				Intent intent = new Intent(MainAty.this,EventDetailAty.class);
				intent.putExtra("url", infos.get(position).ClickUrl);
				intent.putExtra("name", infos.get(position).PicName);
				startActivity(intent);
			}

			@Override
			public void displayImage(String imageURL, ImageView imageView) {
				ImageLoader.getInstance().displayImage(imageURL, imageView);// 使用ImageLoader加载图片
			}
		};
}
