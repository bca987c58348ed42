/*
 * Collects a family member's name, sex and birthday and sends them to the server as an
 * "AddFamilyMember" request. Sex comes from a list dialog and the birthday from a date picker.
 * Each writes into a field or view that check() later reads. On submit, check() loads the inputs
 * into fields, addMember() builds and sends the request, and the reply arrives in handleAction,
 * where success closes the screen.
 */
package com.gartezo.xiyike.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFamilyMemberAty extends BaseAty implements View.OnClickListener {
	// REQ
	private static final int WHAT_ADD_DATA = 101;

	// data
	private String strNiceName;
	/**
	 * Server code for sex, where 1 matches sexStr[0] and 2 matches sexStr[1]. It stays 1 when the
	 * user never opens the sex dialog.
	 */
	private int sex = 1;
	/**
	 * Filled only by check() from the birthday label text, in the yyyy-MM-dd form that selectDate
	 * writes.
	 */
	private String birthday;
	private String[] sexStr = new String[] { "男", "女" };

	// res
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	private EditText editName;
	private TextView textSex;
	private TextView textBirth;
	private Button btnAdd;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_add_family_member;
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
		textTitle.setText("成员信息");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);

		editName = (EditText) findViewById(R.id.add_family_member_text_name);

		textSex = (TextView) findViewById(R.id.add_family_member_text_sex);
		textSex.setOnClickListener(this);

		textBirth = (TextView) findViewById(R.id.add_family_member_text_birth);
		textBirth.setOnClickListener(this);

		btnAdd = (Button) findViewById(R.id.add_family_member_btn);
		btnAdd.setOnClickListener(this);

	}

	@Override
	protected void afterViewInit() {


	}

	/**
	 * Called with the raw reply string of a request started by addMember. An empty or null reply,
	 * or JSON that fails to parse, shows the same network error toast.
	 */
	@Override
	public void handleAction(Message msg) {
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(AddFamilyMemberAty.this, "网络请求异常");
		} else {
			switch (msg.what) {
			case WHAT_ADD_DATA:
				try {
					JSONObject json = new JSONObject(result);
					// ResultCode 0 means success and closes the screen. Any other code shows the
					// server's Message text and keeps the form open for another try.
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
		case R.id.add_family_member_text_sex:
			showSelectDialog();
			break;
		case R.id.add_family_member_text_birth:
			selectDate();
			break;
		case R.id.add_family_member_btn:
			if (check())
				addMember();
			break;
		default:
			break;
		}
	}

	/**
	 * Has the side effect of copying the name and birthday into fields. addMember depends on that,
	 * so check() must run first. The name is checked before the birthday, so only the first
	 * missing input is reported.
	 */
	private boolean check() {
		boolean valid = false;
		strNiceName = editName.getText().toString();
		birthday = textBirth.getText().toString();
		if (StringUtils.isEmpty(strNiceName)) {
			ToastUtil.postShow(this, "请输入家庭成员称呼");
		} else if (StringUtils.isEmpty(birthday)) {
			ToastUtil.postShow(this, "请输入家庭成员生日");
		} else {
			valid = true;
		}
		return valid;

	}

	private void addMember() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("FamilyCall", strNiceName);
		specialMap.put("Gender", sex);
		specialMap.put("Birthday", birthday);
		// The endpoint is root_url plus vip_url_gateway with every "?" removed. ProductUrlUtil
		// then combines it with the method name and the parameter map.
		String url = ProductUrlUtil.generateReqUrl(this, (Configuration
				.getProperty("root_url")
				+ Configuration.getProperty("vip_url_gateway")).replace("?", ""),
				"AddFamilyMember", specialMap);
		// When no network is found, no request is sent, handleAction is never called and the
		// screen stays open.
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_ADD_DATA);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}

	private void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择性别");
		builder.setItems(sexStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				textSex.setText(sexStr[which]);
				// Maps the list position to the server code: picking index 0 stores 1 and any
				// other pick stores 2.
				if (which == 0) {
					sex = 1;
				} else {
					sex = 2;
				}
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		builder.show();
	}

	private void selectDate() {
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at zero, so picking the third month gives
						// monthOfYear 2, written as "-03-". Day and month are padded to two
						// digits.
						textBirth.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
					}
				}, year, month, day);
		dpDialog.show();
	}
}
