/*
 * Fragment version of BaseActivity's set-up. onCreateView builds both behaviours, calls initWhat
 * and inflates getLayoutId. It then runs initData, initView with the inflated view, and
 * afterViewInit before returning the view. Unlike BaseActivity, it does not register with
 * AppManager.
 */
package com.melsanor.lib.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsanor.lib.ui.behavior.BaseBehavior;
import com.melsanor.lib.ui.behavior.IBaseBehavior;
import com.melsanor.lib.ui.behavior.NetBehavior;

/**
 * Fragment模板，与BaseActivity相同的步骤
 */
public abstract class BaseFragment extends Fragment implements IWXActivity {

	protected BaseBehavior baseBehavior;
	protected NetBehavior netBehavior;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseBehavior = new BaseBehavior(this);
		netBehavior = new NetBehavior(this);
		initWhat();
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(getLayoutId(), container, false);
		initData();
		initView(v);
		afterViewInit();
		return v;
	}

	protected abstract void initWhat();

	protected abstract int getLayoutId();

	protected abstract int getTitleType();

	protected abstract int getTitleLayout();

	protected abstract void initData();

	protected abstract void initView(View v);

	protected abstract void afterViewInit();

	public abstract void handleAction(Message msg);

	@Override
	public IBaseBehavior getBaseBehavior() {
		return baseBehavior;
	}
}
