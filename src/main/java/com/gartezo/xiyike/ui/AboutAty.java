/*
 * Shows the app version on an about screen and provides a logout action. Logout blanks the stored
 * login values, closes the activities tracked by AppManager and opens the login screen. Layout,
 * title and click wiring come from BaseAty's init hooks, and only initView and onClick do work
 * here.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solnoro.android.api.util.AppInfoUtil;

import com.melsanor.lib.global.AppManager;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.global.PreferencesUtil;

public class AboutAty extends BaseAty implements View.OnClickListener {
	// data
	private String strVersionName;

	// res
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	private TextView textVersion;
	private Button btnLoginOut;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_about;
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
	protected void initView() {

		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("关于");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		btnLoginOut = (Button) findViewById(R.id.about_btn_login_out);
		btnLoginOut.setOnClickListener(this);

		textVersion = (TextView) findViewById(R.id.about_text_version_name);
		// The version name is read from the installed package at view setup, so the label always
		// matches the running build.
		strVersionName = AppInfoUtil.getVersionNameStr(this);
		textVersion.setText("版本号：" + strVersionName);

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
		case R.id.head_img_left_back:
			terminate(v);
			break;
		// Logout blanks the same three keys that PreferencesUtil.get reads back as "", so code
		// that checks for an empty userId sees the user as logged out.
		case R.id.about_btn_login_out:
			PreferencesUtil.clear(this, "userId");
			PreferencesUtil.clear(this, "phone");
			PreferencesUtil.clear(this, "authCode");
			// Closing the tracked activities comes before starting LoginAty, so the new login
			// screen is not in the set that gets finished.
			AppManager.getAppManager().finishAllActivity();
			Intent intent=new Intent(this,LoginAty.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

}
