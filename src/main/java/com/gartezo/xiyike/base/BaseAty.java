/*
 * Shared parent of the screens shown here, each of which supplies the library's layout and
 * lifecycle hooks.
 */
package com.gartezo.xiyike.base;

import com.melsanor.lib.ui.BaseActivity;

/**
 * 应用各界面的基类：库的界面模板，Json解析异常不另做处理
 */
public abstract class BaseAty extends BaseActivity {

	@Override
	public void handleJsonParseException() {
	}
}
