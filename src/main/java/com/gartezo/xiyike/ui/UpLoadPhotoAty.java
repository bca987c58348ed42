/*
 * Lets the user pick one gallery image, previews it and posts it as the account's head image. The
 * picked image is first copied into the app cache, so the upload reads a local file. upload()
 * refuses to run until a copy exists. The JSON reply arrives in handleAction, which closes the
 * progress dialog. On ResultCode 0 it closes the screen; otherwise it shows the server's Message.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.FileUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.util.URLUtils;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UpLoadPhotoAty
 * @Description: 选择一张照片，上传为头像
 */
public class UpLoadPhotoAty extends BaseAty implements View.OnClickListener {

	private static final int WHAT_UPLOAD = 101;
	private static final int REQUEST_PICK = 100;

	private ImageView imgPhoto;
	/**
	 * Cached copy of the chosen picture; null until a pick has been copied, and each later pick
	 * writes to the same head.jpg path.
	 */
	private File photoFile;

	@Override
	protected void initWhat() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_upload_photo;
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
		findViewById(R.id.head_img_left_back).setOnClickListener(this);
		((TextView) findViewById(R.id.head_text_center_title)).setText("上传头像");
		findViewById(R.id.head_text_right_more).setVisibility(View.GONE);
		imgPhoto = (ImageView) findViewById(R.id.upload_photo_img);
		findViewById(R.id.upload_photo_btn_choose).setOnClickListener(this);
		findViewById(R.id.upload_photo_btn_commit).setOnClickListener(this);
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
		case R.id.upload_photo_btn_choose:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK);
			break;
		case R.id.upload_photo_btn_commit:
			upload();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries a content Uri is handled; a cancelled pick leaves
		// the previous choice in place.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				File file = new File(getCacheDir(), "head.jpg");
				try {
					FileUtils.write(in, file.getAbsolutePath());
				} finally {
					in.close();
				}
				// Assigned only after the copy completes without an exception; any failure while
				// opening or copying shows a toast instead.
				photoFile = file;
				imgPhoto.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			} catch (Exception e) {
				ToastUtil.postShow(getActivity(), "读取照片失败");
			}
		}
	}

	private void upload() {
		if (photoFile == null) {
			ToastUtil.postShow(getActivity(), "请先选择照片");
			return;
		}
		String body = URLUtils.createPhotoBody(this, photoFile, PreferencesUtil.get(this, "userId"));
		// Every '?' is removed from the configured gateway before the fixed query is appended, so
		// the URL never ends with two; for example a gateway of '/api?' becomes
		// '/api?type=Product&action=UploadHeadImage'.
		String url = (Configuration.getProperty("root_url") + Configuration.getProperty("vip_url_gateway")).replace("?", "")
				+ "?type=Product&action=UploadHeadImage";
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			// The reply is matched in handleAction by WHAT_UPLOAD.
			netBehavior.startPost4JsonString(url, WHAT_UPLOAD, body);
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}

	@Override
	public void handleAction(Message msg) {
		// Dismissed before any check, so the dialog also closes on empty replies and parse
		// failures.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(getActivity(), "网络请求异常");
			return;
		}
		if (msg.what == WHAT_UPLOAD) {
			try {
				JSONObject json = new JSONObject(result);
				// A missing ResultCode or Message key throws JSONException, which is only printed,
				// leaving the screen open with no toast.
				if (json.getInt("ResultCode") == 0) {
					ToastUtil.postShow(getActivity(), "上传成功");
					terminate(null);
				} else {
					ToastUtil.postShow(getActivity(), json.getString("Message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
