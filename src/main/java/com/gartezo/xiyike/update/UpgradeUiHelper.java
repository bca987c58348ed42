/*
 * Shows the update prompt and runs the download. The update button opens a non-cancelable progress
 * dialog while a plain thread calls UpgradeConstructor.downApk. Progress updates and the final
 * steps are posted back to the UI thread, and on success the download is logged and the installer
 * opened. The context must be an Activity, because it is cast in order to call runOnUiThread.
 */
package com.gartezo.xiyike.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.PreferencesUtil;

public class UpgradeUiHelper {
	public static void showUpgradeDialog( final Context context, final UpgradeEntity upgradeEntity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Each # in the notice starts a new line in the message.
		String note = upgradeEntity.getNotice().replace("#", "\n");
		builder.setTitle("温馨提示,有新版本:" + upgradeEntity.getVersionNoUpdate())
		.setMessage(note)
		.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk(context, upgradeEntity);
			}
		});
		// Only an isSkip of 1 adds a cancel button. Any other value leaves update as the only
		// button.
		if (upgradeEntity.getIsSkip() == 1) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	/**
	 * 弹出对话框提示下载新版本apk
	 * @param context
	 * @param upgradeEntity
	 */
	private static void downloadApk(final Context context, final UpgradeEntity upgradeEntity) {
		View layout = LayoutInflater.from(context).inflate(R.layout.download_apk_layout, null);
		final TextView downloadSize = (TextView) layout.findViewById(R.id.download_size);
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// The user cannot dismiss this dialog. It closes only after downApk returns.
		alertDialog.setCancelable(false);
		alertDialog.setView(layout);
		alertDialog.show();
		new Thread() {
			public void run() {
				try {
					boolean isSuccess = UpgradeConstructor.downApk(upgradeEntity.getDownloadURL(),
						new UpgradeConstructor.DowloadedProgress() {
							@Override
							public void OnProgress(final long downloadedSize, final long totalSize) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// For example, 3,000,000 of 12,000,000 bytes gives 0.25,
										// which is shown as 25%.
										double fraction = downloadedSize*1.0/totalSize*1.0;
										int percent = (int) (fraction*100.0);  
										downloadSize.setText("下载进度 "+percent+"%");  
									}
								});
							}
						});
					// Dismissed whether or not the download succeeded. A failure shows nothing
					// further.
					alertDialog.dismiss();
					if (isSuccess) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The reply to the log upload is ignored, and the installer opens
								// without waiting for it.
								UpgradeConstructor.uploadLog(new UpgradeResult() {
									@Override
									public void onUpgrade(UpgradeDataEntity entity) {
									}
								}, upgradeEntity.getVersionNoUpdate(), PreferencesUtil.get(context, "userId"), upgradeEntity.getDownloadURL());
								UpgradeConstructor.openProcedureFile(context);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
