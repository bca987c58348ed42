/*
 * Shows a grid password entry view with a button, and tapping the button pops a toast with
 * whatever the grid's getPassWord returns at that moment.
 */
package com.gartezo.xiyike.ui;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.view.GridPasswordView;

public class PasswordAty extends BaseAty implements View.OnClickListener {

	private GridPasswordView gridPasswordView;
	private Button btn;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.password_view;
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
		// Both views are looked up here, so onClick relies on initView having run before any tap.
		gridPasswordView = (GridPasswordView) findViewById(R.id.password);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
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
		case R.id.btn:
			// The value is read at tap time, so a partial or empty entry is shown as it stands.
			ToastUtil.postShow(this, gridPasswordView.getPassWord());
			break;

		default:
			break;
		}
	}

}
