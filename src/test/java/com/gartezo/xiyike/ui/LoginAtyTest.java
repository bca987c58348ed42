/*
 * Logs in through LoginAty the way a user would: ask for a code, read it from the backend's
 * recorded SMS codes, enter it and submit. A successful login finishes the screen, starts HomeAty
 * and stores userId, phone and authCode. The second half clears only userId and opens LoginAty
 * again, which fills in the phone and logs in without input. The refusal test checks that a
 * malformed number sends nothing, and that a wrong code neither stores a user nor creates a
 * member.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Log in by SMS code: the code from the stand-in's SMS gateway, the member made at first login, the auto-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginAtyTest {

	/**
	 * JUnit makes a new test instance per test, so each test reads smsCodes and members from the
	 * backend returned here.
	 */
	private final Backend backend = AppTestSupport.backend();

	@Test
	public void logsInByTheSmsCodeAndByItselfOnTheNextStart() {
		String phone = "13800000301";
		ActivityController<LoginAty> screen = Robolectric.buildActivity(LoginAty.class).setup();
		LoginAty login = screen.get();
		TextView getCode = askCode(login, phone);
		// Right after a valid request, the button shows the 90-second countdown and cannot be
		// pressed again.
		assertEquals("90秒", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		AppTestSupport.await(() -> "验证码已发送，请查收".equals(ShadowToast.getTextOfLatestToast()));

		String code = backend.smsCodes.get(phone);
		((EditText) login.findViewById(R.id.login_edit_code)).setText(code);
		login.findViewById(R.id.login_btn).performClick();
		AppTestSupport.await(login::isFinishing);
		assertEquals(HomeAty.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String vipId = backend.memberByMobile(phone).get("VipID").getAsString();
		assertEquals(vipId, PreferencesUtil.get(login, "userId"));
		assertEquals(phone, PreferencesUtil.get(login, "phone"));
		assertEquals(code, PreferencesUtil.get(login, "authCode"));
		screen.destroy(); // its code countdown ends with it

		// 下次打开登录页：用保存的号码和验证码自动登录，仍是同一个会员
		PreferencesUtil.clear(login, "userId");
		// Phone and authCode stay stored, which is what lets the new screen log in by itself.
		LoginAty again = Robolectric.buildActivity(LoginAty.class).setup().get();
		assertEquals(phone, ((EditText) again.findViewById(R.id.login_edit_phone)).getText().toString());
		AppTestSupport.await(again::isFinishing);
		assertEquals(HomeAty.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(vipId, PreferencesUtil.get(again, "userId"));
		// The automatic login reuses the member made at first login rather than adding a second
		// one.
		assertEquals(1, backend.members.values().stream().filter(m -> phone.equals(m.get("Mobile").getAsString())).count());
	}

	@Test
	public void refusesABadPhoneNumberAndAWrongCode() {
		ActivityController<LoginAty> screen = Robolectric.buildActivity(LoginAty.class).setup();
		LoginAty login = screen.get();
		// The number has only ten digits; the refusal toast is posted, so the looper is idled
		// before reading it.
		TextView getCode = askCode(login, "1380000030");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", getCode.getText().toString());
		assertNull(backend.smsCodes.get("1380000030"));

		String phone = "13800000302";
		askCode(login, phone);
		AppTestSupport.await(() -> "验证码已发送，请查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) login.findViewById(R.id.login_edit_code)).setText(backend.smsCodes.get(phone) + "1");
		login.findViewById(R.id.login_btn).performClick();
		AppTestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", PreferencesUtil.get(login, "userId"));
		// A member is made only by a successful first login, so a wrong code leaves none.
		assertNull(backend.memberByMobile(phone));
		// Destroying the screen ends the code countdown started by the second request.
		screen.destroy();
	}

	static TextView askCode(LoginAty login, String phone) {
		((EditText) login.findViewById(R.id.login_edit_phone)).setText(phone);
		TextView getCode = (TextView) login.findViewById(R.id.login_text_get_code);
		getCode.performClick();
		return getCode;
	}
}
