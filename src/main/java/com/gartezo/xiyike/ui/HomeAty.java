/*
 * Starts the app's tab screen. Unless a stored first-launch flag is set, it hands off to the
 * welcome screen and closes itself. Otherwise it builds four tabs, each hosting its own activity,
 * and then asks the update gateway whether a newer build exists. The version check runs only after
 * the tabs are in place. It reports back through a callback that shows a download prompt only when
 * the server flags a new version.
 */
package com.gartezo.xiyike.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TabHost;

import cn.solnoro.android.api.util.AppInfoUtil;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.update.BodyBuilderFactory;
import com.gartezo.xiyike.update.UpgradeBodyBuilderByJson;
import com.gartezo.xiyike.update.UpgradeConstructor;
import com.gartezo.xiyike.update.UpgradeDataEntity;
import com.gartezo.xiyike.update.UpgradeResult;
import com.gartezo.xiyike.update.UpgradeUiHelper;

/**
 * @ClassName: HomeAty
 * @Description: 启动界面，首次启动先看引导页；首页、包年卡、商城、我的四个标签
 */
public class HomeAty extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the flag reads false, the welcome screen opens; finish and return stop this
		// instance before it builds tabs or starts the upgrade check.
		if (!PreferencesUtil.getBoolean(this, "first")) {
			startActivity(new Intent(this, WelcomeAty.class));
			finish();
			return;
		}
		setContentView(R.layout.aty_home);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "main", "首页", MainAty.class);
		addTab(tabHost, "card", "包年卡", YearCardAty.class);
		addTab(tabHost, "mall", "商城", MallAty.class);
		addTab(tabHost, "mine", "我的", MineAty.class);
		checkUpgrade();
	}

	/*检查新版本，有则提示下载*/
	private void checkUpgrade() {
		UpgradeBodyBuilderByJson builder = (UpgradeBodyBuilderByJson) new BodyBuilderFactory()
				.instanceBodyBuilder(BodyBuilderFactory.UpgradeBodyBuilderByJson);
		builder.setCustomerID(PreferencesUtil.get(this, "customerId"));
		new UpgradeConstructor(AppInfoUtil.getVersionNameStr(this),
				Environment.getExternalStorageDirectory() + "/xiyike", "xiyike.apk", builder,
				Configuration.getProperty("root_url") + Configuration.getProperty("url_gateway"))
				.check(new UpgradeResult() {
					@Override
					public void onUpgrade(UpgradeDataEntity entity) {
						// Each link is null-checked because the reply may lack an entity or a Data
						// object; only an isNewVersion of exactly 1 opens the dialog.
						if (entity != null && entity.getData() != null && entity.getData().getIsNewVersion() == 1) {
							UpgradeUiHelper.showUpgradeDialog(HomeAty.this, entity.getData());
						}
					}
				});
	}

	/**
	 * The tag identifies the tab, the label is its indicator text, and the Intent makes the tab's
	 * content a separately launched activity.
	 */
	private void addTab(TabHost tabHost, String tag, String label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, cls)));
	}
}
