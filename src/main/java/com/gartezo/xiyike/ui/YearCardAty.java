/*
 * Shows the year-card screen and chooses which of two fragments to display. Each time the screen
 * resumes, it checks for a stored userId. Without one, it shows the not-opened fragment. Otherwise
 * it requests member info, and handleAction picks the opened or not-opened fragment from the
 * reply. Both fragments are created once and swapped by commitCurrentFragment, which records the
 * visible one in currentFragment. The back key must be pressed twice within 2000 ms; the second
 * press finishes every activity through AppManager.
 */
package com.gartezo.xiyike.ui;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.ui.BaseFragment;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.MemberInfoEntity;
import com.gartezo.xiyike.fragment.HaveYearCardFragment;
import com.gartezo.xiyike.fragment.NoYearCardFragment;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

/**
 * @ClassName: YearCardAty 
 * @Description: 包年卡
 */
public class YearCardAty extends BaseAty implements View.OnClickListener {

	/**
	 * Static, so the flag is shared by every instance of this screen. It is set by the first back
	 * press and cleared by a timer 2000 ms later; while it is true, the next back press exits.
	 */
	private static Boolean isExit = false;
	
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	
	private Fragment currentFragment;
	private NoYearCardFragment noFragment;	//未开通状态界面
	private HaveYearCardFragment haveFragment;	//已开通状态界面
	
	/**
	 * Request code that getVipInfo passes to startGet4String and that handleAction matches in its
	 * switch.
	 */
	private static final int WHAT_VIP_DATA = 101;
	
	/**
	 * Each fragment is built once so that repeated resumes hide and show the same two instances
	 * instead of adding new ones to the container.
	 */
	public YearCardAty() {
		noFragment = new NoYearCardFragment();
		haveFragment = new HaveYearCardFragment();
	}
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_year_card;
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
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, so the card status is looked up again each time the
		// screen comes back into view.
		if(StringUtils.isEmpty(PreferencesUtil.get(this, "userId"))) {
			ToastUtil.postShow(this, "请先登录");
			commitCurrentFragment(noFragment);
		} else {
			getVipInfo();
		}
	}
	
	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setVisibility(View.GONE);
		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("包年卡");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		// The progress dialog is dismissed before any parsing, whatever the outcome. A null or
		// empty reply is reported as a network error and leaves the fragments unchanged.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if(StringUtils.isEmpty(result)) {
			ToastUtil.postShow(this, "网络请求异常");
		} else {
			Gson gson;
			CommonObjectEntity<MemberInfoEntity> commonEntity;
			int resultCode;
			switch (msg.what) {
				case WHAT_VIP_DATA:
					gson = new Gson();
					commonEntity = gson.fromJson(result, new TypeReference<CommonObjectEntity<MemberInfoEntity>>(){}.getType());
					resultCode = commonEntity.resultCode;
					// A resultCode of 0 means success, and the card counts as opened only if
					// VipCardID is non-empty. Any other code falls back to the not-opened fragment
					// and shows the server's message.
					if(resultCode == 0) {
						if(StringUtils.isEmpty(commonEntity.data.bean.VipCardID))
							commitCurrentFragment(noFragment);
						else
							commitCurrentFragment(haveFragment);
					} else {
						commitCurrentFragment(noFragment);
						ToastUtil.postShow(this, commonEntity.message);
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Only the first call adds a fragment without hiding another. Later calls hide the current
	 * fragment and then either show the new one if it is already added or add it first. Example: a
	 * resume without login adds noFragment; a later resume with a card hides noFragment, then adds
	 * and shows haveFragment.
	 */
	private void commitCurrentFragment(BaseFragment showFragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if(currentFragment == null) 
			fragmentTransaction.add(R.id.year_card_container, showFragment).commit();
		else {
			if(showFragment.isAdded())
				fragmentTransaction.hide(currentFragment).show(showFragment).commit();
			else
				fragmentTransaction.hide(currentFragment).add(R.id.year_card_container, showFragment).show(showFragment).commit();
		}
		// Remembered so the next call knows which fragment to hide.
		currentFragment = showFragment;
	}
	
	/**
	 * @Title: getVipInfo
	 * @Description: 获取用户包年卡信息
	 */
	private void getVipInfo() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("VipSource", 1);	//来源标识：1 来自客户端
		// The gateway address is root_url plus url_gateway from the configuration, with every "?"
		// removed, and it is combined with the method name and parameters.
		String url = ProductUrlUtil.generateReqUrl(
				this, (Configuration.getProperty("root_url") + Configuration.getProperty("url_gateway")).replace("?", ""), 
				"VIP.Login.GetMemberInfo", specialMap);
		// Without a network only a toast appears and no fragment is committed, so the screen keeps
		// whatever it showed before.
		if(CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_VIP_DATA);
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
		} else
			ToastUtil.postShow(getActivity(), "请检查网络连接");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press only arms the exit and returns false. A second press within the
			// window finishes all activities and passes the event to super.
			if(isExit) {
				AppManager.getAppManager().finishAllActivity();
				return super.onKeyDown(keyCode, event);
			} else
				exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click() {
		if(!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The task clears the flag once after 2000 ms, then cancels its own timer so the timer
			// thread ends.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		}
	}
}
