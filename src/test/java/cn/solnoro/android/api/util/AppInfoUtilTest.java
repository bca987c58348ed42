package cn.solnoro.android.api.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ids made from names, and the version name that AboutAty and the upgrade check read. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilTest {

	/**
	 * Places count from zero, so "abc" is 0*97 + 1*98 + 2*99 = 296.
	 */
	@Test
	public void idsAndVersionName() {
		// each character weighs its code times its place
		assertEquals('b' + 2 * 'c', IDMakeUtil.makeId("abc"));
		// This must follow the app's version name; changing that name fails this line.
		assertEquals("1.0", AppInfoUtil.getVersionNameStr(RuntimeEnvironment.getApplication()));
	}
}
