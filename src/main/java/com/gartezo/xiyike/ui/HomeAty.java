package com.gartezo.xiyike.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.PreferencesUtil;

/**
 * @ClassName: HomeAty
 * @Description: 启动界面，首次启动先看引导页；首页、包年卡、商城、我的四个标签
 */
public class HomeAty extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!PreferencesUtil.getBoolean(this, "first")) {
			startActivity(new Intent(this, WelcomeAty.class));
			finish();
			return;
		}
		setContentView(R.layout.aty_home);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "main", "首页", MainAty.class);
		addTab(tabHost, "card", "包年卡", YearCardAty.class);
		addTab(tabHost, "mall", "商城", MallAty.class);
		addTab(tabHost, "mine", "我的", MineAty.class);
	}

	private void addTab(TabHost tabHost, String tag, String label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, cls)));
	}
}
