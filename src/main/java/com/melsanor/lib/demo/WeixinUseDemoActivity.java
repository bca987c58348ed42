/*
 * Demo screen that shares typed text to WeChat through WeixinUtils. The click listener is attached
 * in initData, and the other hooks are empty or return 0. Each click first registers the API with
 * an app id and then sends the edit field's current text, with the title "iAlumin" and target code
 * 0.
 */
package com.melsanor.lib.demo;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.ui.R;
import com.melsanor.lib.weixin.WeixinUtils;

/**
 * 微信使用DEMO
 */
public class WeixinUseDemoActivity extends BaseActivity {

	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.weixin_use_demo;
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
		
		// Declared final so the click listener can read the field.
		final EditText edit = ((EditText) findViewById(R.id.edit_text));
		Button button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**
				 * 注册微信（在使用之前，需要先初始化微信注册）
				 */
				WeixinUtils.initWeiXinApi(WeixinUseDemoActivity.this,"项目中的微信APP_ID");
				/**
				 * 分享微信
				 * 
				 * 参数1：上下文
				 * 参数2：分享的标题
				 * 参数3：分享的内容
				 * 参数4：分享的哪里，具体实现在WeixinUtils中有具体介绍
				 * 
				 */
				WeixinUtils.sendAppToWeixin(WeixinUseDemoActivity.this,"iAlumin", edit.getText().toString(), 0);
			}
		});
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		
	}

	@Override
	public void handleJsonParseException() {}

}
