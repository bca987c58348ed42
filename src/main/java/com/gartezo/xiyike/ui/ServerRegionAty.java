/*
 * Shows a static service-area screen. initView sets the header title, hides the right-hand "more"
 * text, and makes the back image close the screen through onClick. No data is loaded.
 */
package com.gartezo.xiyike.ui;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;

/**
 * 服务区域
 */
public class ServerRegionAty extends BaseAty implements View.OnClickListener{

	private ImageView imgBack;
	private TextView textMore,textTitle;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_server_region;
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
		imgBack =(ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle =(TextView)findViewById(R.id.head_text_center_title);
		textTitle.setText("服务区域");
		textMore=(TextView)findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		// The back image is the only view registered with this listener, so it is the only id
		// handled.
		switch (v.getId()) {
		case R.id.head_img_left_back:
			terminate(v);
			break;
		default:
			break;
		}
	}

}
