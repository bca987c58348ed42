package com.gartezo.xiyike.global;

import com.melsanor.lib.global.AppManager;

/**
 * The app's Application under Robolectric. Robolectric calls onTerminate after every test, where the
 * app's own onTerminate (meant for an emulator) ends the whole process; here it only closes the screens.
 */
public class TestXiyikeApplication extends XiyikeApplication {

	@Override
	public void onTerminate() {
		// Closes every open activity between tests without ending the JVM that runs them.
		AppManager.getAppManager().finishAllActivity();
	}
}
