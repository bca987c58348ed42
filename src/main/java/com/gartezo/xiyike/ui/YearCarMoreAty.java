/*
 * Shows the extra information for a year-card coupon. The screen only has a close image, which
 * ends it through onClick and terminate.
 */
package com.gartezo.xiyike.ui;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;

/**
 * 年卡卡券更多信息界面
 */
public class YearCarMoreAty extends BaseAty implements View.OnClickListener{

	private ImageView imgClose;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_year_car_more;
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
		imgClose = (ImageView) findViewById(R.id.year_car_more_img_close);
		imgClose.setOnClickListener(this);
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
		// The close image is the only view registered with this listener.
		case R.id.year_car_more_img_close:
			terminate(v);
			break;

		default:
			break;
		}
	}

}
