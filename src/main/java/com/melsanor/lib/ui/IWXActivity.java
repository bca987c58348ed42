/*
 * Lets behaviours reach a screen: its host activity, its behaviour and its message handlers.
 * Unless overridden, the default methods do nothing, and handleCommonAction returns false.
 */
package com.melsanor.lib.ui;

import android.app.Activity;
import android.os.Message;

import com.melsanor.lib.ui.behavior.IBaseBehavior;

/**
 * 界面模板：行为（网络、定位）通过此接口回调界面
 */
public interface IWXActivity {
	public Activity getActivity();

	public IBaseBehavior getBaseBehavior();

	/*处理各界面相同的消息，返回true表示已处理；默认不处理*/
	public default boolean handleCommonAction(Message msg) {
		return false;
	}

	public void handleAction(Message msg);

	/*无网络时显示一个默认页面*/
	public default void showDefaultPage() {
	}

	public default void handleLocateException() {
	}
}
