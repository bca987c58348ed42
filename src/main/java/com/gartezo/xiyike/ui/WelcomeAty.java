/*
 * Shows the three-page welcome guide. initView inflates the three page layouts into a ViewPager,
 * finds the three indicator dots, and takes the start button from the third page. The "show"
 * intent extra decides whether that button is visible. onPageSelected moves the highlighted dot as
 * the pages change, and tapping start records the "first" preference, opens HomeAty and closes
 * this screen.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.WelcomePagerAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.global.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeAty extends BaseAty implements View.OnClickListener,ViewPager.OnPageChangeListener{

	private ViewPager viewPager;
	private LinearLayout linearContainer;
	private ImageView imgDot1,imgDot2,imgDot3;
	private List<View> list;
	private View view1,view2,view3;
	private WelcomePagerAdapter welcomePagerAdapter;
	private Button btnStart;
	/**
	 * Defaults to true when the launching intent has no "show" extra.
	 */
	private boolean showFlag =false;
	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_welcome;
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
		list = new ArrayList<View>();
		// A caller that passes "show" as false gets the guide without a start button, so it can
		// only be left by other means.
		showFlag = getIntent().getBooleanExtra("show",true);
	}

	@Override
	protected void initView() {
		viewPager =(ViewPager) findViewById(R.id.welcome_viewpager);
		view1 =View.inflate(this,R.layout.welcome_page1, null);
		view2 =View.inflate(this,R.layout.welcome_page2, null);
		// Order matters: page indexes 0, 1 and 2 in the pager match dots 1, 2 and 3 in
		// onPageSelected.
		view3 =View.inflate(this,R.layout.welcome_page3, null);
		list.add(view1);
		list.add(view2);
		list.add(view3);
		welcomePagerAdapter =new WelcomePagerAdapter(list);
		viewPager.setAdapter(welcomePagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		linearContainer =(LinearLayout) findViewById(R.id.welcome_linear_container);
		imgDot1 =(ImageView) findViewById(R.id.welcome_dot1);
		imgDot2 =(ImageView) findViewById(R.id.welcome_dot2);
		imgDot3 =(ImageView) findViewById(R.id.welcome_dot3);
		// The button is looked up in view3, not in the activity layout, because it lives on the
		// third page.
		btnStart =(Button) view3.findViewById(R.id.welcome_btn_start);
		btnStart.setOnClickListener(this);
		
		if(showFlag){
			btnStart.setVisibility(View.VISIBLE);
		}else{
			btnStart.setVisibility(View.GONE);
		}
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//开始
		case R.id.welcome_btn_start:
			// Stores true under "first" before HomeAty opens.
			PreferencesUtil.putBoolean(this, "first", true);
			Intent intent = new Intent(this,HomeAty.class);
			startActivity(intent);
			// Called straight after startActivity so that the slide-left animation applies to this
			// transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			terminate(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is reset before the selected one is highlighted, so only one dot is
		// highlighted at a time.
		imgDot1.setImageResource(R.drawable.icon_point);
		imgDot2.setImageResource(R.drawable.icon_point);
		imgDot3.setImageResource(R.drawable.icon_point);
		// For example, swiping to position 1 highlights imgDot2. Positions other than 0 to 2 leave
		// all three dots plain.
		switch (position) {
		case 0:
			imgDot1.setImageResource(R.drawable.icon_point_pre);
			break;
		case 1:
			imgDot2.setImageResource(R.drawable.icon_point_pre);
			break;
		case 2:
			imgDot3.setImageResource(R.drawable.icon_point_pre);
			break;

		default:
			break;
		}
	}
}
