package com.melsanor.lib.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.melsanor.lib.pn.XmppReceiver;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.ui.R;

/**
 * PUSH推送使用DEMO
 */
public class PushUseDemoActivity extends BaseActivity {
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.push_use_demo;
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
		
	}

	@Override
	protected void afterViewInit() {
		XmppReceiver.XmppReceiverListener listener = new XmppReceiver.XmppReceiverListener() {

			/**
			 * 具体功能实现
			 */
			@Override
			public void xmppReceiver(Intent intent) {
				new AlertDialog.Builder(PushUseDemoActivity.this)
						.setTitle("PushUseDemoActivity")
						.setMessage(intent.getStringExtra("message"))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
			}
			
			/**
			 * 接收响应
			 */
			@Override
			public void xmppNotifier(Intent intent) {

			}
		};
		
		XmppReceiver.Receiver.setXmppReceiverListener(listener);
	}

	@Override
	public void handleAction(Message msg) {}

	@Override
	public void handleJsonParseException() {}

}
