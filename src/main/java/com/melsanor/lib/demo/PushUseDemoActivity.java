/*
 * Demo screen that shows incoming push messages in a dialog and starts the push service. After the
 * views are set up, it sets a listener on XmppReceiver.Receiver. It then writes the push host from
 * the manifest meta-data, a demo name and a phone into the XMPP shared preferences and commits
 * them before starting NotificationService. onDestroy clears the listener before the activity goes
 * away.
 */
package com.melsanor.lib.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Message;

import com.melsanor.lib.pn.NotificationService;
import com.melsanor.lib.pn.XmppManager;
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
		// xmppReceiver shows the intent's "message" extra in a dialog whose only button closes it;
		// xmppNotifier does nothing.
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

		// 推送服务器（清单中的 XMPP_HOST）和注册用的资料，然后启动推送服务
		SharedPreferences.Editor edit = XmppManager.getXmppShared(this).edit();
		try {
			// If the package lookup fails, the host is not written, but the name and phone are
			// still stored and the service still starts.
			edit.putString("XMPP_HOST", getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("XMPP_HOST"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		edit.putString("XMPP_NAME", "PushUseDemo");
		edit.putString("XMPP_PHONE", "13800000000");
		// commit writes synchronously, so the values are saved before startService runs.
		edit.commit();
		startService(new Intent(this, NotificationService.class));
	}

	@Override
	protected void onDestroy() {
		// 界面关闭后不再接收推送，避免在已销毁的界面上弹框
		XmppReceiver.Receiver.setXmppReceiverListener(null);
		super.onDestroy();
	}

	@Override
	public void handleAction(Message msg) {}

	@Override
	public void handleJsonParseException() {}

}
