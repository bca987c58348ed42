/*
 * A base screen that is listed in AppManager from onCreate until onDestroy. onCreate runs a fixed
 * set-up order: initWhat, setContentView with getLayoutId, then initData, initView and
 * afterViewInit. Subclasses supply those steps and handleAction. The BaseBehavior and NetBehavior
 * built from this activity can reach it back through the IWXActivity methods getActivity and
 * getBaseBehavior.
 */
package com.melsanor.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.ui.behavior.BaseBehavior;
import com.melsanor.lib.ui.behavior.IBaseBehavior;
import com.melsanor.lib.ui.behavior.NetBehavior;

/**
 * 界面模板：initWhat、setContentView(getLayoutId())、initData、initView、afterViewInit；
 * 网络结果通过 handleAction 回到界面
 */
public abstract class BaseActivity extends FragmentActivity implements IWXActivity {

	protected BaseBehavior baseBehavior;
	protected NetBehavior netBehavior;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The behaviours are created before initWhat so that every subclass step can already use
		// them.
		baseBehavior = new BaseBehavior(this);
		netBehavior = new NetBehavior(this);
		initWhat();
		setContentView(getLayoutId());
		initData();
		initView();
		afterViewInit();
	}

	protected abstract void initWhat();

	protected abstract int getLayoutId();

	protected abstract int getTitleType();

	protected abstract int getTitleLayout();

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void afterViewInit();

	public abstract void handleAction(Message msg);

	/*Json解析出错时的处理*/
	public abstract void handleJsonParseException();

	/*在标签页中时，对话框要用宿主界面*/
	@Override
	public Activity getActivity() {
		return getParent() != null ? getParent() : this;
	}

	@Override
	public IBaseBehavior getBaseBehavior() {
		return baseBehavior;
	}

	/*关闭界面，v不为空时先收起软键盘*/
	public void terminate(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 hides the keyboard without extra conditions; v only supplies the window
			// token.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
