/*
 * Lists the year-card types fetched from the server once the views are set up. The user picks one,
 * the first by default, and Next opens PayMethodAty with that entry's price, name and type id. For
 * any entry other than index 3, an invite code must be verified first. Next opens a dialog whose
 * confirm button submits the code, and a successful reply sets codeFlag. Both network replies come
 * back through handleAction, told apart by WHAT_CARD_DATA and WHAT_INVITE_CODE. A single onClick
 * serves the header back icon, the rule text, Next and the dialog's confirm button.
 */
package com.gartezo.xiyike.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.gartezo.xiyike.adapter.CardListAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.VipCardEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.util.ProductUrlUtil;
import com.gartezo.xiyike.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: YearCardListAty 
 * @Description: 包年卡列表
 */
public class YearCardListAty extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The two request codes differ so that handleAction can tell the card-list reply from the
	 * invite-code reply.
	 */
	private static final int WHAT_CARD_DATA = 101;
	private static final int WHAT_INVITE_CODE = 102;
	
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	
	private ListViewForScrollView listView;
	private CardListAdapter adapter;
	private TextView textRule;
	private Button btnNext;
	
	/**
	 * Handed to the adapter in initData. handleAction appends to this same list and then calls
	 * notifyDataSetChanged.
	 */
	private List<VipCardEntity> list;
	/**
	 * Used directly as an index into list; it is set by onItemClick and read by the Next button.
	 */
	private int selectIndex = 0;	//记录默认选中项，默认第一项
	/**
	 * Becomes true only when the server accepts an invite code, and nothing in this class resets
	 * it afterwards.
	 */
	private boolean codeFlag;
	
	/**
	 * A new dialog is created on every showDialog call, and the confirm button dismisses it.
	 */
	private Dialog dialog;
	private EditText editCode;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_year_car_list;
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
		list = new ArrayList<VipCardEntity>();
		adapter = new CardListAdapter(this);
		adapter.setList(list);
	}

	@Override
	protected void initView() {
		imgBack = (ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.head_text_center_title);
		textTitle.setText("包年卡");
		textMore = (TextView) findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		listView = (ListViewForScrollView) findViewById(R.id.card_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		textRule = (TextView) findViewById(R.id.year_card_text_rule);	//规则文本
		textRule.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.card_list_btn_next);
		btnNext.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		// The card list is requested only after initView has attached the adapter, so the reply
		// updates a list view that is already bound.
		getCardData();
	}

	@Override
	public void handleAction(Message msg) {
		// The progress dialog is closed before parsing either reply. A null or empty result is
		// reported as a network error.
		DialogUtils.cancelProgressDialog();
		String result = (String) msg.obj;
		if(StringUtils.isEmpty(result)) {
			ToastUtil.postShow(this, "网络请求异常");
		} else {
			Gson gson;
			CommonObjectEntity<VipCardEntity> commonEntity; 
			int resultCode ;
			switch (msg.what) {
				case WHAT_CARD_DATA: //包年卡列表信息
					gson = new Gson();
					// Only resultCode 0 appends the entries from data.getVipCardTypeList. Any
					// other code leaves the list unchanged and shows no message.
					commonEntity = gson.fromJson(result, new TypeReference<CommonObjectEntity<VipCardEntity>>() {}.getType());
					resultCode = commonEntity.resultCode;
					if(resultCode == 0) {
						list.addAll(commonEntity.data.getVipCardTypeList());
						adapter.notifyDataSetChanged();
					}
					break;
				case WHAT_INVITE_CODE:	//验证邀请码
					try {
						// This reply is read as raw JSON with the keys ResultCode and Message. A
						// malformed reply or a missing key throws JSONException, which is only
						// printed, so codeFlag stays false.
						JSONObject json = new JSONObject(result);
						if(json.getInt("ResultCode") == 0)
							codeFlag = true;
						else
							ToastUtil.postShow(this, json.getString("Message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_img_left_back:	//返回
			terminate(v);
			break;
		case R.id.year_card_text_rule:	//规则
			Intent intent = new Intent(this, ProtocolAty.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.card_list_btn_next:	//下一步
			// 未验证邀请码且未选第四项时，先输入邀请码
			if(codeFlag == false && selectIndex != 3)
				showDialog();
			else if (!list.isEmpty()) {
				Intent intentPay = new Intent(this, PayMethodAty.class);
				// Price, name and type id are all read from the currently selected entry.
				intentPay.putExtra("price", list.get(selectIndex).YearAmount);
				intentPay.putExtra("name", list.get(selectIndex).VipCardTypeName);
				intentPay.putExtra("VipCardTypeID", list.get(selectIndex).VipCardTypeID);
				startActivity(intentPay);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		// This button sits in the invite dialog; showDialog attaches this listener to it.
		case R.id.invite_btn_yes:	//输入邀请码
			String code = editCode.getText().toString();
			if(!StringUtils.isEmpty(code))
				commitInviteCode(code);
			else
				ToastUtil.postShow(this, "请输入邀请码");
			// The dialog closes even when the input was empty, so the user must press Next again
			// to reopen it. Verification only sets codeFlag, and a further Next press is needed to
			// continue.
			dialog.dismiss();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row's position becomes the selected index, and changeSelected lets the
		// adapter update its highlight.
		selectIndex = position;
		adapter.changeSelected(position);
	}
	
	/**
	 * @Title: getCardData
	 * @Description: 获取包年卡列表
	 */
	private void getCardData() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		// No extra parameters are sent. The address uses vip_url_gateway, with every "?" removed.
		String url = ProductUrlUtil.generateReqUrl(
				this, (Configuration.getProperty("root_url") + Configuration.getProperty("vip_url_gateway")).replace("?", ""), 
				"GetVipCardTypeList", specialMap);
		if(CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_CARD_DATA);
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
		} else
			ToastUtil.postShow(getActivity(), "请检查网络连接");
	}
	
	/**
	 * @Title: showDialog
	 * @Description: 显示邀请码对话框
	 */
	private void showDialog() {
		dialog = new Dialog(this, R.style.Dialog);
		View view = View.inflate(this, R.layout.invite_dialog, null);
		dialog.setContentView(view);
		WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Example: on a 1080x1920 display the height is (int)(1920*0.45)=864 and the width is
        // (int)(1080*0.8)=864.
        params.height = (int) (display.getHeight() * 0.45);   //高度设置为屏幕的0.45
        params.width = (int) (display.getWidth() * 0.8);    //宽度设置为屏幕的0.8

        dialog.getWindow().setAttributes(params);     //设置生效
        
		dialog.show();
		// editCode is replaced on each showDialog call, so onClick always reads the field from the
		// most recently shown dialog.
		editCode = (EditText) view.findViewById(R.id.invite_edit_code);
		Button btnYes = (Button) view.findViewById(R.id.invite_btn_yes);
		btnYes.setOnClickListener(this);
	}
	
	/**
	 * @Title: commitInviteCode
	 * @Description: 提交邀请码进行验证
	 * @param InviteCode 邀请码
	 */
	private void commitInviteCode(String InviteCode) {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		// The code goes out as the InviteCode parameter, and the reply is handled in the
		// WHAT_INVITE_CODE branch of handleAction.
		specialMap.put("InviteCode", InviteCode);
		String url = ProductUrlUtil.generateReqUrl(
				this, (Configuration.getProperty("root_url") + Configuration.getProperty("vip_url_gateway")).replace("?", ""), 
				"CheckInviteCode", specialMap);
		if(CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_INVITE_CODE);
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
		} else
			ToastUtil.postShow(getActivity(), "请检查网络连接");
	}
}
