/*
 * A plain View subclass with only the context constructor.
 */
package com.melsanor.lib.ui.widget.wheel;

import android.content.Context;
import android.view.View;

/**
 * 滚轮选择控件（监听接口只用到它的类型）
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
