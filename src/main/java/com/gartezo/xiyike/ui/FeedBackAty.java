/*
 * Lets the user type feedback and submit it, closing the screen once the server accepts it. A tap
 * on the commit button runs check, which copies the edit text into strContent and rejects an empty
 * field. Only after that does commitFeedback send strContent as the Remark parameter through the
 * VIP gateway while a progress dialog shows. handleAction closes the dialog; on ResultCode 0 it
 * finishes the activity, otherwise it shows the server's Message.
 */
package com.gartezo.xiyike.ui;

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

/**
 * 意见反馈
 * @类名：FeedBackAty.java 
 */
public class FeedBackAty extends BaseAty implements View.OnClickListener {

	private ImageView	imgBack;
	private TextView	textTitle;
	private TextView	textMore;

	private EditText	editContent;
	private Button		btnCommit;

	private static final int WHAT_ADD_FEEDBACK	= 0x65;
	
	/**
	 * Written by check from the edit text and read by commitFeedback, so check must run first for
	 * the current input to be the one sent.
	 */
	private String strContent;
	
	
	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_feedback;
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
		textTitle.setText("意见反馈");

		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		
		editContent = (EditText) findViewById(R.id.feedback_edit_content);
		
		btnCommit = (Button) findViewById(R.id.feedback_btn_commit);
		btnCommit.setOnClickListener(this);
		
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_img_left_back:
				terminate(v);
				break;
			case R.id.feedback_btn_commit:
				// A failed check has already shown its own toast, so nothing else happens on this
				// tap.
				if (check()) {
					commitFeedback();
				}
				break;
		}
	}
	
	
	@Override
	public void handleAction(Message msg) {
		// Cancelled before anything else so the dialog from commitFeedback closes on success, on
		// failure and on an empty reply alike.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(this, "网络请求异常");
			return;
		}

		switch (msg.what) {
			case WHAT_ADD_FEEDBACK:
				try {
					JSONObject json = new JSONObject(result);
					// ResultCode 0 means the feedback was accepted. Any other value leaves the
					// screen open with the server message so the user can edit and submit again. A
					// reply that is not valid JSON, or that lacks these keys, is only logged.
					if (json.getInt("ResultCode") == 0) {
						terminate(null);
					} else {
						ToastUtil.postShow(this, json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
	/**
	 * <p>description 意见反馈提交校验 
	 */
	private boolean check() {
		boolean pass = true;
		// The text is stored in the field, not returned, so commitFeedback can read the same value
		// that passed the check.
		strContent = editContent.getText().toString();
		if (StringUtils.isEmpty(strContent)) {
			ToastUtil.postShow(this, "请输入反馈内容");
			pass = false;
		}
		return pass;
	}
	
	/**
	 * 提交意见反馈
	 */
	private void commitFeedback() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("Remark", strContent);
		String url = ProductUrlUtil.generateReqUrl(this, (Configuration.getProperty("root_url") + Configuration.getProperty("vip_url_gateway")).replace("?", ""), "AddFeedBack", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			// The dialog is shown only when a request is actually sent, so the no-network branch
			// leaves no dialog open.
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
			netBehavior.startGet4String(url, WHAT_ADD_FEEDBACK);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}
	

}
