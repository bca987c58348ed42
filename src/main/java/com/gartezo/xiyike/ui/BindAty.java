/*
 * Binds a family card to a phone number in two steps: request an SMS code, then submit the number
 * with that code as "BindVipCard". Requesting a code starts a background thread that counts down
 * once a second and posts each value to a Handler. The Handler updates the code button and
 * re-enables it when the count reaches 0. Both replies arrive in handleAction, and a successful
 * bind closes the screen.
 */
package com.gartezo.xiyike.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAty extends BaseAty implements View.OnClickListener {
	// REQ
	private static final int WHAT_GET_CODE = 101;
	private static final int WHAT_BIND_DATA = 102;

	// data
	private volatile int count = 90;
	/**
	 * Set only when a code is requested. bindCommit sends whatever this holds, so the number used
	 * for binding is the one from the last code request and not the current text box.
	 */
	private String strPhone;
	private String strAuthCode;

	// res
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	private EditText editPhone;
	private TextView textGetCode;
	private EditText editCode;
	private Button btnBind;

	// handler: shows the countdown of the verification code button
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			textGetCode.setText(msg.arg1 + "秒");
			// The last tick carries 0, which restores the button label and makes it clickable
			// again.
			if (msg.arg1 == 0) {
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
		return R.layout.aty_bind;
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
		textTitle.setText("绑定家庭卡");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);

		editPhone = (EditText) findViewById(R.id.bind_edit_phone);
		textGetCode = (TextView) findViewById(R.id.bind_text_getcode);
		textGetCode.setOnClickListener(this);

		editCode = (EditText) findViewById(R.id.bind_edit_code);
		btnBind = (Button) findViewById(R.id.bind_btn_bind);
		btnBind.setOnClickListener(this);

	}

	@Override
	protected void afterViewInit() {

	}

	/**
	 * Handles both requests by their what code. An empty reply shows a network error toast. Here a
	 * JSON parse failure is only logged, with no message shown.
	 */
	@Override
	public void handleAction(Message msg) {
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(BindAty.this, "网络请求异常");
		} else {
			switch (msg.what) {
			case WHAT_GET_CODE:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("ResultCode") == 0) {
						ToastUtil.postShow(this, "验证码已发送，请查收");
					} else {
						ToastUtil.postShow(this, json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case WHAT_BIND_DATA:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("ResultCode") == 0) {
						ToastUtil.postShow(this, "绑定成功");
						this.terminate(null);
					} else {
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
		case R.id.bind_text_getcode:
			getAuthCode();
			break;
		case R.id.bind_btn_bind:
			bindCommit();
			break;

		default:
			break;
		}
	}

	private void getAuthCode() {
		strPhone = editPhone.getText().toString();
		if (StringUtils.isEmpty(strPhone)) {
			ToastUtil.postShow(this, "请输入手机号");
		} else if (!StringUtils.isMobileNO(strPhone)) {
			ToastUtil.postShow(this, "请输入正确手机号");
		} else {
			Map<String, Object> specialMap = new HashMap<String, Object>();
			specialMap.put("Mobile", strPhone);
			specialMap.put("VipSource", 1);
			String url = ProductUrlUtil.generateReqUrl(this, (Configuration
					.getProperty("root_url")
					+ Configuration.getProperty("url_gateway")).replace("?", ""),
					"VIP.Login.GetAuthCode", specialMap);
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				netBehavior.startGet4String(url, WHAT_GET_CODE);
				// Resets count and disables the button before the next tap can start a second
				// countdown thread against the same shared count.
				count = 90;
				startCount();
				textGetCode.setText(count + "秒");
				textGetCode.setClickable(false);

			} else {
				ToastUtil.postShow(getActivity(), "请检查网络连接");
			}
		}
	}

	/**
	 * The thread sleeps before each send and decrements after reading. Starting at 90, the ticks
	 * show 90, 89, ... 0, which is 91 one-second steps, and the loop ends when count drops to -1.
	 */
	private void startCount() {

		new Thread() {
			public void run() {
				while (count >= 0) {
					try {
						Thread.sleep(1000);
						Message message = handler.obtainMessage();
						message.arg1 = count;
						count--;
						handler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Setting -1 makes the countdown loop fail its condition after the current sleep ends, so
		// the thread stops soon after the screen is gone.
		count = -1;	// 结束倒计时线程
		super.onDestroy();
	}

	/**
	 * Only the code is checked here. The phone comes from the last getAuthCode call and can be
	 * null if no code was requested.
	 */
	private void bindCommit() {
		strAuthCode = editCode.getText().toString();
		if (StringUtils.isEmpty(strAuthCode)) {
			ToastUtil.postShow(this, "请输入验证码");
			return;
		}
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("Mobile", strPhone);
		specialMap.put("AuthCode", strAuthCode);
		// Bind goes through vip_url_gateway, while the code request above uses url_gateway.
		String url = ProductUrlUtil.generateReqUrl(this, (Configuration
				.getProperty("root_url")
				+ Configuration.getProperty("vip_url_gateway")).replace("?", ""),
				"BindVipCard", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_BIND_DATA);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}

}
