/*
 * Rates an order on three star bars plus a required text comment and submits it as a
 * "VIP.Evaluation.SetEvaluation" request. The order id arrives as the "orderId" intent extra.
 * setAssesment reads and checks the inputs, builds the request and shows a progress dialog.
 * handleAction then dismisses the dialog and closes the screen on success.
 */
package com.gartezo.xiyike.ui;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class AssesmentAty extends BaseAty implements View.OnClickListener {
	// REQ
	private static final int WHAT_ASSESMAENT_DATA = 101;

	// data
	private String strContent;
	/**
	 * The three per-aspect scores are refreshed from the rating bars on every submit. They keep no
	 * value between submits.
	 */
	private int speedLevel=0;
	private int serviceLevel=0;
	private int qualityLevel=0;
	/**
	 * Sum of the three truncated bar ratings. For bars at 4.5, 3 and 5 it becomes 4 + 3 + 5 = 12.
	 */
	private int level = 0;// 总评分
	private String orderId;

	// res
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	private EditText editContent;
	private RatingBar ratSpeed;
	private RatingBar ratService;
	private RatingBar ratQuality;
	private Button btnCommit;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_assesment;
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
		// Read once at setup. If the extra is absent it stays null, and that is what goes into
		// ObjectID.
		orderId = this.getIntent().getStringExtra("orderId");

	}

	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("评价");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		editContent = (EditText) findViewById(R.id.assesment_edit_content);
		btnCommit = (Button) findViewById(R.id.assesment_btn_commit);
		btnCommit.setOnClickListener(this);
		ratSpeed = (RatingBar) findViewById(R.id.ratingBar_speed);
		ratService = (RatingBar) findViewById(R.id.ratingBar_service);
		ratQuality = (RatingBar) findViewById(R.id.ratingBar_quality);

	}

	@Override
	protected void afterViewInit() {



	}

	/**
	 * Handles the reply to the submit request. An empty reply or unparsable JSON shows a network
	 * error toast. ResultCode 0 closes the screen, and any other code shows the server's Message.
	 */
	@Override
	public void handleAction(Message msg) {
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(getActivity(), "网络请求异常");
		} else {
			switch (msg.what) {
			case WHAT_ASSESMAENT_DATA:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("ResultCode") == 0) {
						this.terminate(null);
					} else {
						ToastUtil.postShow(this, json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.postShow(this, "网络请求异常");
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
		// The commit case has no break, so it falls into default, which only breaks.
		case R.id.assesment_btn_commit:
			setAssesment();
		default:
			break;
		}
	}

	private void setAssesment() {
		strContent = editContent.getText().toString();
		// The cast drops the fraction, so a bar set to 0.5 counts as 0 and fails the check below.
		speedLevel = (int) ratSpeed.getRating();
		serviceLevel = (int) ratService.getRating();
		qualityLevel = (int) ratQuality.getRating();
		level = speedLevel + serviceLevel + qualityLevel;
		// The comment text is checked before the scores, so an empty comment is reported even when
		// no stars are set.
		if (StringUtils.isEmpty(strContent)) {
			ToastUtil.postShow(this, "请输入您宝贵建议！");
		} else if (speedLevel == 0 || serviceLevel == 0 || qualityLevel == 0) {
			ToastUtil.postShow(this, "亲，请给我我们的服务打分");
		} else {
			Map<String, Object> specialMap = new HashMap<String, Object>();
			specialMap.put("ObjectID", orderId);
			// Sends the total and the three per-aspect scores as separate parameters, StarLevel1
			// to StarLevel3 in speed, service and quality order.
			specialMap.put("Type", 3);
			specialMap.put("Content", strContent);
			specialMap.put("StarLevel", level);
			specialMap.put("StarLevel1", speedLevel);
			specialMap.put("StarLevel2", serviceLevel);
			specialMap.put("StarLevel3", qualityLevel);
			// Unlike the family-member and bind calls, this uses url_gateway and not
			// vip_url_gateway.
			String url = ProductUrlUtil.generateReqUrl(this, (Configuration
					.getProperty("root_url")
					+ Configuration.getProperty("url_gateway")).replace("?", ""),
					"VIP.Evaluation.SetEvaluation", specialMap);
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				netBehavior.startGet4String(url, WHAT_ASSESMAENT_DATA);
				// The progress dialog is shown only after the request starts, and handleAction
				// cancels it once the reply arrives.
				DialogUtils.showProgressDialog(getActivity(),
						getString(R.string.loadingTitle), true);
			} else {
				ToastUtil.postShow(getActivity(), "请检查网络连接");
			}
		}
	}
}
