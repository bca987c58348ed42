/*
 * Logs a user in with a phone number and an SMS verification code. getAuthCode checks the phone
 * number and requests a code; it then starts a 90-second countdown on a worker thread, which posts
 * each tick to handler so the label can be updated. doLogin checks both fields and sends the login
 * request. Replies to both requests come back through handleAction, tagged by msg.what. A
 * successful login saves userId, phone and authCode in preferences, opens HomeAty and closes this
 * screen. afterViewInit uses the saved phone and code to log in again automatically.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.MemberInfoEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAty extends BaseAty implements View.OnClickListener {

	/**
	 * Request tags are passed to netBehavior.startGet4String and read back from msg.what in
	 * handleAction, which is how a login reply is told apart from a code-request reply.
	 */
	private static final int WHAT_LOGIN_DATA = 101;
	private static final int WHAT_GET_CODE = 102;

	private ImageView imgBack;
	private TextView textMore;
	private TextView textTitle;

	private Button btnLogin;

	private String strPhone;
	private String strAuthCode;

	private EditText editPhone;
	private EditText editCheck;

	private TextView textGetCode;
	/**
	 * Seconds left in the countdown. The main thread sets it in getAuthCode and onDestroy, and the
	 * startCount worker decrements it; volatile makes each side see the other's writes.
	 */
	private volatile int count = 90;

	/**
	 * Runs on the main thread for each tick from startCount, with msg.arg1 holding the seconds
	 * left; for example, 37 shows "37秒". When the count reaches 0 the label text is restored and
	 * the label becomes clickable again.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			textGetCode.setText(msg.arg1+"秒");
			if(msg.arg1==0){
				textGetCode.setClickable(true);
				textGetCode.setText("获取验证码");
			}
		}
	};

	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_login;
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

		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);

		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("登录");

		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);

		btnLogin = (Button) findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(this);

		editPhone = (EditText) findViewById(R.id.login_edit_phone);
		editCheck = (EditText) findViewById(R.id.login_edit_code);
		textGetCode = (TextView) findViewById(R.id.login_text_get_code);
		textGetCode.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		// 如果已保存手机号码，就用保存的手机号码和验证码直接登录
		if (!StringUtils.isEmpty(PreferencesUtil.get(this, "phone"))) {
			strPhone = PreferencesUtil.get(this, "phone");
			strAuthCode = PreferencesUtil.get(this, "authCode");
			editPhone.setText(strPhone);
			editCheck.setText(strAuthCode);
			doLogin();
		}

	}

	@Override
	public void handleAction(Message msg) {
		// The progress dialog is closed first, whichever request replied and whether or not it
		// failed.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		// For both request types, an empty or null result is treated as a network failure.
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(this, "网络请求异常");
		} else {
			switch (msg.what) {
			case WHAT_LOGIN_DATA:
				Gson gson = new Gson();
				// The login reply is parsed into an envelope whose resultCode, message and
				// data.bean.VipID are read below.
				CommonObjectEntity<MemberInfoEntity> commonEntity = gson
						.fromJson(
								result,
								new TypeReference<CommonObjectEntity<MemberInfoEntity>>() {
								}.getType());

				int resultCode = commonEntity.resultCode;
				// resultCode 0 means success. userId is what MainAty checks to decide whether the
				// user is logged in, and the saved phone and authCode are what afterViewInit uses
				// for the automatic login next time.
				if (resultCode == 0) {
					PreferencesUtil.put(this,"userId",commonEntity.data.bean.VipID);
					PreferencesUtil.put(this, "phone", strPhone);
					PreferencesUtil.put(this, "authCode", strAuthCode);
					Intent intent = new Intent(this, HomeAty.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					// Closes this screen so that pressing back in HomeAty does not return here.
					terminate(null);					
				} else {
					ToastUtil.postShow(this, commonEntity.message);
				}
				break;
				
			case WHAT_GET_CODE:
				try {
					JSONObject json = new JSONObject(result);
					// The code-request reply is read with org.json, using the keys "ResultCode"
					// and "Message" instead of the envelope; 0 means the code was sent. A parse
					// error is only printed and no toast is shown.
					if(json.getInt("ResultCode")==0){
						ToastUtil.postShow(this, "验证码已发送，请查收");
					}else{
						ToastUtil.postShow(this, json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_img_left_back:
			terminate(v);
			break;
		case R.id.login_btn:
			doLogin();
			break;
		case R.id.login_text_get_code:
			getAuthCode();
			break;
		}
	}

	/**
	 * 登录
	 * */
	private void doLogin() {
		// strPhone and strAuthCode are kept in fields so handleAction can save exactly the values
		// that were sent.
		strPhone = editPhone.getText().toString();
		strAuthCode = editCheck.getText().toString();

		// Checks run in order: empty phone, phone format through StringUtils.isMobileNO, empty
		// code. The first failure shows a toast and no request is made.
		if (StringUtils.isEmpty(strPhone)) {
			ToastUtil.postShow(this, "请输入手机号");
		} else if (!StringUtils.isMobileNO(strPhone)) {
			ToastUtil.postShow(this, "请输入正确手机号");
		} else if (StringUtils.isEmpty(strAuthCode)) {
			ToastUtil.postShow(this, "请输入验证码");
		} else {
			Map<String, Object> specialMap = new HashMap<String, Object>();
			specialMap.put("Mobile", strPhone);
			specialMap.put("AuthCode", strAuthCode);
			specialMap.put("VipSource", 1);

			// The endpoint is root_url followed by url_gateway with every "?" removed.
			// generateReqUrl combines it with the method name and the parameter map.
			String url = ProductUrlUtil
					.generateReqUrl(
							this,
							(Configuration.getProperty("root_url")
									+ Configuration.getProperty("url_gateway"))
											.replace("?", ""),
							"VIP.Login.AuthCodeLoginForApp",
							specialMap);
			// The dialog is shown only when a request is actually sent; handleAction closes it.
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle),true);
				netBehavior.startGet4String(url, WHAT_LOGIN_DATA);
			} else {
				ToastUtil.postShow(getActivity(), "请检查网络连接");
			}
		}
	}

	// 获取验证码
	private void getAuthCode() {
	strPhone = editPhone.getText().toString();
		if (StringUtils.isEmpty(strPhone)) {
			ToastUtil.postShow(this, "请输入手机号");
		} else if (!StringUtils.isMobileNO(strPhone)) {
			ToastUtil.postShow(this, "请输入正确手机号");
		}  else {
			Map<String, Object> specialMap = new HashMap<String, Object>();
			specialMap.put("Mobile", strPhone);
			specialMap.put("VipSource", 1);

			String url = ProductUrlUtil
					.generateReqUrl(
							this,
							(Configuration.getProperty("root_url")
									+ Configuration.getProperty("url_gateway"))
											.replace("?", ""),
							"VIP.Login.GetAuthCode",
							specialMap);
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				netBehavior.startGet4String(url, WHAT_GET_CODE);
				// The countdown starts only once the request has been sent, and it resets to 90
				// each time. The label becomes unclickable so that a second countdown thread
				// cannot start until handler re-enables it at 0.
				count = 90;
				startCount();
				textGetCode.setText(count+"秒");
				textGetCode.setClickable(false);
			} else {
				ToastUtil.postShow(getActivity(), "请检查网络连接");
			}
		}
	}
	
	private void startCount() {
		new Thread() {
			@Override
			public void run() {
				// Each pass sleeps one second, posts the current value and then decrements it.
				// Starting from 90 this gives ticks 90 down to 0. The loop stops once count drops
				// below zero, which onDestroy forces by setting it to -1.
				while (count >= 0) {
					try {
						Thread.sleep(1000);
						Message message = handler.obtainMessage();
						message.arg1 = count--;
						handler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		count = -1;	// 结束倒计时线程
		super.onDestroy();
	}

}
