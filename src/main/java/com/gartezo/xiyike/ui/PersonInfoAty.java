/*
 * Shows and edits the member's personal profile (real name, ID type and number, gender, birthday,
 * head image) against a remote member service. Each onResume fetches the profile through
 * getVipInfo, and handleAction fills the widgets from the reply, locking every field that already
 * has a value and showing the save button only if some field is still blank. The dialogs and the
 * date picker write their choices straight into the labels and into gender. saveInfo then reads
 * the widgets back and sends them, and a successful save reply closes the screen.
 */
package com.gartezo.xiyike.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.MemberInfoEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.util.ImageLoaderUtil;
import com.gartezo.xiyike.util.ProductUrlUtil;
import com.gartezo.xiyike.view.CircleImageView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 *
 */
public class PersonInfoAty extends BaseAty implements View.OnClickListener {
	/**
	 * Request codes passed to netBehavior; handleAction switches on msg.what to tell the profile
	 * reply from the save reply.
	 */
	private static final int WHAT_USER_DATA = 101;
	private static final int WHAT_SAVE_USER_DATA = 102;
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	private CircleImageView imgHead;
	private Button btnSave;
	private EditText editVipName;
	private EditText editCardNo;
	private TextView textSelectCard;
	private TextView textSelectSex;
	private TextView textSelectBirthday;
	private String imgHeadUrl;
	private String vipRealName;
	private String CertificateType;
	private String CertificateNo;
	private String sex;
	private String birthDay;
	private String[] strId = { "身份证", "驾驶证" };
	private String[] strSex = { "男", "女" };
	/**
	 * 0 means no gender chosen, which blocks saving; the sex dialog sets 1 or 2.
	 */
	private int gender = 0;
	private RelativeLayout rlId;
	private TextView textIdName;
	private LinearLayout linearIdNo;
	private LinearLayout linearBirth;
	/**
	 * Set to true when any loaded field is blank and so still editable, and decides whether the
	 * save button is shown.
	 */
	private boolean saveFlag = false;

	@Override
	protected void initWhat() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_personinfo;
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
		// Holds the head image URL passed in by the caller; initView shows it only if it is
		// non-empty, and onClick also uses it to decide whether to close BookingAty.
		imgHeadUrl = getIntent().getStringExtra("imgHead");
	}

	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("个人信息");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);

		imgHead = (CircleImageView) findViewById(R.id.person_img_head);
		imgHead.setOnClickListener(this);
		if (!StringUtils.isEmpty(imgHeadUrl)) {
			ImageLoaderUtil.displayImageByUrl(imgHead, imgHeadUrl);
		}
		btnSave = (Button) findViewById(R.id.person_btn_save);
		btnSave.setOnClickListener(this);
		editVipName = (EditText) findViewById(R.id.person_edit_vipname);
		editCardNo = (EditText) findViewById(R.id.person_edit_carno);
		textSelectCard = (TextView) findViewById(R.id.person_text_select_card);
		textSelectCard.setOnClickListener(this);
		textSelectSex = (TextView) findViewById(R.id.person_text_select_sex);
		textSelectBirthday = (TextView) findViewById(R.id.person_text_select_birthday);
		textSelectCard.setOnClickListener(this);
		textSelectSex.setOnClickListener(this);
		textSelectBirthday.setOnClickListener(this);
		rlId = (RelativeLayout) findViewById(R.id.person_rl_id);
		rlId.setOnClickListener(this);
		textIdName = (TextView) findViewById(R.id.person_text_card);
		linearIdNo = (LinearLayout) findViewById(R.id.person_linear_id_no);
		linearBirth = (LinearLayout) findViewById(R.id.person_linear_birth);
	}

	@Override
	protected void afterViewInit() {

	}

	@Override
	public void handleAction(Message msg) {
		// Each request shows a progress dialog, so every reply first dismisses it, including empty
		// or failed ones.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(getActivity(), "网络请求异常");
		} else {
			switch (msg.what) {
			case WHAT_USER_DATA:
				Gson gson = new Gson();
				CommonObjectEntity<MemberInfoEntity> commonMem = gson
						.fromJson(
								result,
								new TypeReference<CommonObjectEntity<MemberInfoEntity>>() {
								}.getType());
				int resultCode = commonMem.resultCode;
				if (resultCode == 0) {
					// The server returns a relative image path; a non-empty one is prefixed with
					// root_url before display and overwrites the URL from the intent.
					imgHeadUrl = commonMem.data.bean.AppImageUrl;
					if (!StringUtils.isEmpty(imgHeadUrl)) {
						imgHeadUrl = Configuration.getProperty("root_url") + imgHeadUrl;
						ImageLoaderUtil.displayImageByUrl(imgHead, imgHeadUrl);
					}
					gender = commonMem.data.bean.Gender;
					vipRealName = commonMem.data.bean.VipRealName;
					CertificateType = commonMem.data.bean.CertificateType;
					CertificateNo = commonMem.data.bean.CertificateNo;
					birthDay = commonMem.data.bean.Birthday;
					sex = commonMem.data.bean.GenderText;
					// With no real name on record, the ID and birthday rows are hidden and only
					// the name and gender remain on screen.
					if (StringUtils.isEmpty(commonMem.data.bean.VipRealName)) {
						vipRealName = commonMem.data.bean.VipRealName;
						rlId.setVisibility(View.GONE);
						linearIdNo.setVisibility(View.GONE);
						linearBirth.setVisibility(View.GONE);
					} else {
						rlId.setVisibility(View.VISIBLE);
						linearIdNo.setVisibility(View.VISIBLE);
						linearBirth.setVisibility(View.VISIBLE);
					}
					editVipName.setText(vipRealName);
					textIdName.setText(CertificateType);
					editCardNo.setText(CertificateNo);
					if (StringUtils.isEmpty(sex)) {
						textSelectSex.setText("请选择性别");
					} else {
						textSelectSex.setText(sex);
					}
					textSelectBirthday.setText(birthDay);
					// Each field below is locked once the server has a value for it; for example,
					// a member with a name but Gender 0 gets a locked name box, a clickable sex
					// label and a visible save button.
					if (StringUtils.isEmpty(vipRealName)) {
						// 可编辑
						saveFlag = true;
						editVipName.setEnabled(true);
					} else {
						editVipName.setEnabled(false);
					}
					if (StringUtils.isEmpty(CertificateType)) {
						// 可编辑
						saveFlag = true;
						editCardNo.setEnabled(true);
					} else {
						editCardNo.setEnabled(false);
					}
					if (commonMem.data.bean.Gender == 0) {
						textSelectSex.setClickable(true);
						saveFlag = true;
					} else {
						textSelectSex.setClickable(false);
					}
					if (StringUtils.isEmpty(commonMem.data.bean.Birthday)) {
						textSelectBirthday.setClickable(true);
						saveFlag = true;
					} else {
						textSelectBirthday.setClickable(false);
					}
					if(saveFlag){
						btnSave.setVisibility(View.VISIBLE);
					}else{
						btnSave.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.postShow(this, commonMem.message);
				}
				break;
			case WHAT_SAVE_USER_DATA:
				try {
					JSONObject json = new JSONObject(result);
					// The save reply is read with plain JSONObject, using the capitalised keys
					// ResultCode and Message; code 0 closes the screen through terminate(null).
					int saveResultCode = json.getInt("ResultCode");
					if (saveResultCode == 0) {
						terminate(null);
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
			// When no head image URL is known, leaving this screen also finishes any open
			// BookingAty through AppManager.
			if(StringUtils.isEmpty(imgHeadUrl)){
				AppManager.getAppManager().finishActivity(BookingAty.class);
			}
			break;
		case R.id.person_img_head:
			// Head image upload happens in another screen; on return onResume calls getVipInfo
			// again, so the new image is fetched.
			Intent intent = new Intent(this, UpLoadPhotoAty.class);
			startActivity(intent);
			break;
		case R.id.person_text_select_card:
		case R.id.person_rl_id:
			showDialog(strId);
			break;
		case R.id.person_text_select_sex:
			showDialog(strSex);
			break;
		case R.id.person_text_select_birthday:
			selectDate();
			break;
		case R.id.person_btn_save:
			saveInfo();
			break;
		}
	}

	/**
	 * Serves both the ID-type and gender choices and tells them apart by array identity (args ==
	 * strId), so callers must pass the strId or strSex field itself and not a copy.
	 */
	private void showDialog(final String[] args) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(args == strId ? "请选择证件类型" : "请选择性别");
		dialog.setItems(args, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (args == strId) {
					textIdName.setText(args[which]);
				} else {
					// The index is shifted by one so that 0 stays free for "not chosen": 男 (index
					// 0) gives 1 and 女 (index 1) gives 2.
					gender = which + 1;
					textSelectSex.setText(args[which]);
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	private void selectDate() {
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are 0-based, hence the +1; picking 5 March 2000 gives
						// monthOfYear 2 and the text "2000-3-5", with no zero padding.
						textSelectBirthday.setText(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth);
					}
				}, year, monthOfYear, dayOfMonth);

		datePickerDialog.show();
	}

	private void getVipInfo() {

		Map<String, Object> specialMap = new HashMap<String, Object>();
		// The '?' is stripped from the gateway URL so that generateReqUrl can build the query from
		// the method name and specialMap; the request is sent only when a network is available.
		specialMap.put("VipSource", 1);
		String baseurl = Configuration.getProperty("root_url")
				+ Configuration.getProperty("url_gateway");
		String url = ProductUrlUtil.generateReqUrl(getActivity(),
				baseurl.replace("?", ""), "VIP.Login.GetMemberInfo", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_USER_DATA);
			DialogUtils.showProgressDialog(getActivity(),
					getString(R.string.loadingTitle), true);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume keeps the screen current after returning from the photo upload
		// screen.
		getVipInfo();
	}

	private void saveInfo() {
		// Values are taken from the widgets at save time, so a dialog or picker choice is sent
		// even though the fields were only updated in the labels.
		vipRealName = editVipName.getText().toString();
		CertificateType = textIdName.getText().toString();
		CertificateNo = editCardNo.getText().toString();
		birthDay = textSelectBirthday.getText().toString();
		// Only the name and gender are checked; the certificate type, number and birthday are sent
		// as they are, even when blank.
		if (StringUtils.isEmpty(vipRealName)) {
			ToastUtil.postShow(this, "请输入姓名");
		} else if (gender == 0) {
			ToastUtil.postShow(this, "请选择性别");
		} else {
			Map<String, Object> specialMap = new HashMap<String, Object>();
			specialMap.put("VipRealName", vipRealName);
			specialMap.put("CertificateType", CertificateType);
			specialMap.put("CertificateNo", CertificateNo);
			specialMap.put("Gender", gender);
			specialMap.put("Birthday", birthDay);
			String baseurl = Configuration.getProperty("root_url")
					+ Configuration.getProperty("vip_url_gateway");
			String url = ProductUrlUtil.generateReqUrl(getActivity(),
					baseurl.replace("?", ""), "SetVipConnection", specialMap);
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				netBehavior.startGet4String(url, WHAT_SAVE_USER_DATA);
				DialogUtils.showProgressDialog(getActivity(),
						getString(R.string.loadingTitle), true);
			} else {
				ToastUtil.postShow(getActivity(), "请检查网络连接");
			}
		}
	}

}
