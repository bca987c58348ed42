/*
 * Booking screen: it collects a service date, time slot and service mode, loads the member profile
 * and the first saved home address from the server, and submits an order. Three server requests
 * (order, member info, address list) each carry their own message code, and every reply comes back
 * through handleAction, which switches on that code. The member and address replies fill fields
 * (contact name, phone, unit id, address prefix) that bookOrder later reads along with the current
 * text of the date, time and address views. Selections made in the picker dialogs live only in
 * those TextViews and in ServiceMode, so bookOrder must read them at click time. An order reply
 * opens a success or failure dialog whose buttons are handled by the same onClick as the rest of
 * the screen.
 */
package com.gartezo.xiyike.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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
import com.gartezo.xiyike.entity.HomeAddressEntity;
import com.gartezo.xiyike.entity.MemberInfoEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingAty extends BaseAty implements View.OnClickListener{
	/**
	 * Message codes that tell handleAction which request a reply belongs to; each request method
	 * passes one of these to startGet4String.
	 */
	private final static int WHAT_BOOK_ORDER = 101;
	private final static int WHAT_USER_DATA = 102;
	private final static int WHAT_GET_HOMEADDTRESS = 103;
	//头部布局
	private ImageView imgBack;
	private TextView textTitle;
	private TextView textMore;
	//页面
	private TextView textRegion;//服务地区
	private TextView textLuxery;//安心计划
	private TextView textDate;//服务日期
	private TextView textTime;//服务时间
	private TextView textType;//服务方式
	private TextView textUnitName;//服务门店
	private TextView textAddress;//详细地址
	private EditText editMessage;//留言
	private Button btnBook;
	//日期
	private String[]strDate = new String[6];
	private String[]strTime;
	/**
	 * Index order matters: the chosen index is stored directly as ServiceMode, so 0 is home
	 * service and 1 is in-store service.
	 */
	private String[]strType={"上门服务","到店服务"};
	//用户
	private String Linkman;
	private String phone ;
	private String UnitImageURL;
	/**
	 * Starts at 0, the first entry of strType, and changes only when the service-mode picker is
	 * used.
	 */
	private int ServiceMode = 0;
	private String ReserveDate = "";
	private String ReserveTime = "";
	private String address = "";
	private String unitId = "";
	private String strMessage = "";
	/**
	 * Province, city and district of the first saved address; bookOrder puts it before the address
	 * text, and it stays empty if no address was loaded.
	 */
	private String strAddressHead = "";
	
	//预约成功
	private Dialog successDialog;
	private Dialog faildDialog;
	//时间List
	private List<String>listTime;
	/* (non-Javadoc)
	 * @see com.gartezo.xiyike.base.BaseAty#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.aty_booking;
	}

	/* (non-Javadoc)
	 * @see com.gartezo.xiyike.base.BaseAty#getTitleType()
	 */
	@Override
	protected int getTitleType() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.gartezo.xiyike.base.BaseAty#getTitleLayout()
	 */
	@Override
	protected int getTitleLayout() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.gartezo.xiyike.base.BaseAty#initData()
	 */
	@Override
	protected void initData() {
		// Fills the six date labels starting with tomorrow, so the date field can show strDate[0]
		// as its default.
		strDate = getDate();
		
		listTime = new ArrayList<String>();
		Date now = new Date();
		int hours = now.getHours();
	}
	/* (non-Javadoc)
	 * @see com.gartezo.xiyike.base.BaseAty#initWhat()
	 */
	@Override
	protected void initWhat() {
	}

	/* (non-Javadoc)
	 * @see com.gartezo.xiyike.base.BaseAty#initView()
	 */
	@Override
	protected void initView() {
		imgBack=(ImageView)this.findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle=(TextView)this.findViewById(R.id.head_text_center_title);
		textTitle.setText("预约");
		textMore=(TextView)this.findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		
		
		textRegion=(TextView)this.findViewById(R.id.book_text_server_region);
		textRegion.setOnClickListener(this);
		textLuxery=(TextView)this.findViewById(R.id.book_text_luxery);
		textLuxery.setOnClickListener(this);
		//服务日期
		textDate=(TextView)this.findViewById(R.id.book_text_book_date);
		textDate.setOnClickListener(this);
		// Shows the first entry of getDate, which is tomorrow, as the initial date.
		textDate.setText(strDate[0]);//默认值
		//服务时间
		textTime=(TextView)this.findViewById(R.id.book_text_book_time);
		textTime.setOnClickListener(this);
		// initTime fills listTime here, and the first slot becomes the default time when the list
		// is not empty.
		initTime();
		if(listTime.size()>0){
			textTime.setText(listTime.get(0));
		}
		//服务方式
		textType=(TextView)this.findViewById(R.id.book_text_book_type);
		textType.setOnClickListener(this);
		//服务门店
		textUnitName=(TextView)this.findViewById(R.id.book_text_book_unit);
		//详细地址
		textAddress=(TextView)this.findViewById(R.id.book_text_address);
		//留言
		editMessage=(EditText)this.findViewById(R.id.book_edit_message);
		//预约按钮
		btnBook=(Button)this.findViewById(R.id.booking_btn);
		btnBook.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see com.gartezo.xiyike.base.BaseAty#afterViewInit()
	 */
	@Override
	protected void afterViewInit() {
		// Starts the address request once the views exist, because its reply writes into
		// textAddress.
		getHomeAddress();
	}

	/* (non-Javadoc)
	 * @see com.gartezo.xiyike.base.BaseAty#handleAction(android.os.Message)
	 */
	@Override
	public void handleAction(Message msg) {
		// Closes the loading dialog opened by getUserInfo or getHomeAddress before any reply is
		// processed, including an empty one.
		DialogUtils.cancelProgressDialog();
		String result = (String)msg.obj;
		// An empty or null body means the request failed, so the code shows a toast and skips the
		// per-request handling.
		if (StringUtils.isEmpty(result)) {
			ToastUtil.postShow(getActivity(), "网络请求异常");
			return;
		}
		JSONObject json;
		switch (msg.what) {
		case WHAT_BOOK_ORDER:
			try {
				json = new JSONObject(result);
				// ResultCode 0 opens the success dialog and 1 opens the failure dialog; any other
				// code shows the server's Message text. A parse error is only printed.
				if (json.getInt("ResultCode")==0) {
					showSuccessDialog();
				}else if(json.getInt("ResultCode")==1){
					showFaildDialog();
				}else {
					ToastUtil.postShow(this, json.getString("Message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case WHAT_GET_HOMEADDTRESS:
			Gson addressGson = new Gson();
			CommonObjectEntity<HomeAddressEntity> commonAddress = addressGson.fromJson(result, new TypeReference<CommonObjectEntity<HomeAddressEntity>>() {}.getType());
			int addressResultCode = commonAddress.resultCode;
			if (addressResultCode == 0) {
				// Only the first address in the list is used; an empty list leaves the address
				// field and strAddressHead unchanged.
				if (!commonAddress.content.getItemList().isEmpty()) {
					// Concatenates province, city and district with no separators, and the leading
					// empty string forces string concatenation.
					strAddressHead = ""+commonAddress.content.getItemList().get(0).province+commonAddress.content.getItemList().get(0).cityName+commonAddress.content.getItemList().get(0).districtName;
					textAddress.setText(commonAddress.content.getItemList().get(0).address);
				}
			} else {
				ToastUtil.postShow(this, commonAddress.message);
			}
			break;
		case WHAT_USER_DATA:
			Gson userGson = new Gson();
			CommonObjectEntity<MemberInfoEntity> commonMem = userGson.fromJson(result, new TypeReference<CommonObjectEntity<MemberInfoEntity>>() {}.getType());
			int resultCode = commonMem.resultCode;
			if (resultCode == 0) {
				// Stores contact, unit and phone values for bookOrder; unitId is also passed to
				// OrderAty from the success dialog.
				this.Linkman =commonMem.data.bean.VipName ;
				if(StringUtils.isEmpty(Linkman)){
					Linkman = commonMem.data.bean.VipRealName;
				}
				this.unitId = commonMem.data.bean.UnitID;
				//服务门店
				textUnitName.setText(commonMem.data.bean.UnitName);
				this.phone = commonMem.data.bean.Mobile;
				this.UnitImageURL = commonMem.data.bean.UnitImageURL;
				// A member with no real name is sent to PersonInfoAty. Coming back triggers
				// onResume, which fetches the member info again.
				if(StringUtils.isEmpty(commonMem.data.bean.VipRealName)){
					Intent intent = new Intent(this,PersonInfoAty.class);
					intent.putExtra("imgHead", "");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}else{
				ToastUtil.postShow(this, commonMem.message);
			}
			break;
		}
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the member info on every resume, not only the first, so changes made on other
		// screens show up here.
		getUserInfo();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// One listener serves the header, the form fields, the book button and the buttons inside
		// the success and failure dialogs.
		switch (v.getId()) {
		case R.id.head_img_left_back:
			terminate(v);
			break;
		case R.id.book_text_server_region:
			Intent intentRegion = new Intent(this,RegionAty.class);
			intentRegion.putExtra("UnitImageURL", UnitImageURL);
			startActivity(intentRegion);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.book_text_luxery:
			Intent intentLuxery = new Intent(this,LuxuryAty.class);
			startActivity(intentLuxery);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.book_text_book_date:
			// Rebuilds the date list on each tap, so the choices always start from the day after
			// the current day.
			showDialog(getDate(),1);
			break;
		case R.id.book_text_book_time:
			// Refills listTime and copies it into a String array, because the picker dialog takes
			// an array.
			initTime();
			strTime = new String[listTime.size()];
			for(int i = 0;i<listTime.size();i++){
				strTime[i]= listTime.get(i);
			}
			showDialog(strTime,2);
			break;
		case R.id.book_text_book_type:
			showDialog(strType,3);
			break;
		case R.id.booking_btn:
			bookOrder();
			break;
		// These dialog buttons exist only after showFaildDialog or showSuccessDialog has created
		// the matching Dialog, so the field is set when they are clicked.
		case R.id.book_faild_btn_yes:
			faildDialog.dismiss();
			break;
		case R.id.booking_success_dialog_btn_order:
			successDialog.dismiss();
			intent = new Intent(this,OrderAty.class);
			intent.putExtra("unitId", unitId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.booking_success_dialog_btn_done:
			// Dismisses the dialog before the activity is closed with terminate.
			successDialog.dismiss();
			terminate(null);
			break;
		}
	}
	
	/**
	 * Dialog
	 * @param args
	 * @param what 日期 时间 服务方式
	 */
	private void showDialog(final String[] args,final int what){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("请选择日期");
		dialog.setItems(args, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// what chooses the field to update: 1 date, 2 time, 3 service mode. For mode it
				// also stores the chosen index, for example tapping the second item sets
				// ServiceMode to 1.
				switch (what) {
				case 1:
					textDate.setText(args[which]);
					break;
				case 2:
					textTime.setText(args[which]);
					break;
				case 3:
					textType.setText(args[which]);
					ServiceMode = which;
					break;

				}
			}
		});
		// The cancel button does nothing itself; AlertDialog closes the dialog after the button is
		// clicked, leaving the current selection unchanged.
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		dialog.show();
	}
	
	
	private String[]  getDate(){
		String[]dates = new String[6];
		 String fmt = "yyyy-MM-dd";      
	        SimpleDateFormat sdf=new SimpleDateFormat(fmt);      
	        //当前系统时间      
	        Date mDate = new Date();
	        // Adds one day of milliseconds before each format, so entry 0 is tomorrow and entry 5
	        // is six days from now.
	        long current = System.currentTimeMillis();
	        String weekday = "";
	        for(int i = 0;i<6;i++){
	        	current+=24*60*60*1000;
	        	mDate.setTime(current);
	        	String dateStr = sdf.format(mDate);
	        	// Date.getDay returns 0 for Sunday through 6 for Saturday. Each label is a space
	        	// plus three Chinese characters, four characters in total.
	        	switch(mDate.getDay()){
	        	case 0:
	        		weekday=" 星期日";
	        		break;
	        	case 1:
	        		weekday=" 星期一";
	        		break;
	        	case 2:
	        		weekday=" 星期二";
	        		break;
	        	case 3:
	        		weekday=" 星期三";
	        		break;
	        	case 4:
	        		weekday=" 星期四";
	        		break;
	        	case 5:
	        		weekday=" 星期五";
	        		break;
	        	case 6:
	        		weekday=" 星期六";
	        		break;
	        	}
	        	// Puts the four-character weekday prefix before the yyyy-MM-dd text; bookOrder
	        	// removes it with substring(4).
	        	dates[i] = weekday + dateStr;
	        	System.out.println(dateStr);
	        }
	        
	        return dates;
	}
	/**
	 * 获取可预约服务时间
	 * 
	 */
	private void initTime(){
		// Clears first, because this runs on every tap of the time field and would otherwise add
		// the slots again.
		listTime.clear();
		// 预约日期从明天开始,全天时段都可预约,不按今天的时刻过滤
		int hours = 0;
		switch(hours){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			listTime.add("8:00-9:00");
			listTime.add("9:00-10:00");
			listTime.add("10:00-11:00");
			listTime.add("11:00-12:00");
			listTime.add("12:00-13:00");
			listTime.add("13:00-14:00");
			listTime.add("14:00-15:00");
			listTime.add("15:00-16:00");
			listTime.add("16:00-17:00");
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 8:
			listTime.add("9:00-10:00");
			listTime.add("10:00-11:00");
			listTime.add("11:00-12:00");
			listTime.add("12:00-13:00");
			listTime.add("13:00-14:00");
			listTime.add("14:00-15:00");
			listTime.add("15:00-16:00");
			listTime.add("16:00-17:00");
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 9:
			
			listTime.add("10:00-11:00");
			listTime.add("11:00-12:00");
			listTime.add("12:00-13:00");
			listTime.add("13:00-14:00");
			listTime.add("14:00-15:00");
			listTime.add("15:00-16:00");
			listTime.add("16:00-17:00");
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 10:
			listTime.add("11:00-12:00");
			listTime.add("12:00-13:00");
			listTime.add("13:00-14:00");
			listTime.add("14:00-15:00");
			listTime.add("15:00-16:00");
			listTime.add("16:00-17:00");
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 11:
			listTime.add("12:00-13:00");
			listTime.add("13:00-14:00");
			listTime.add("14:00-15:00");
			listTime.add("15:00-16:00");
			listTime.add("16:00-17:00");
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 12:
			listTime.add("13:00-14:00");
			listTime.add("14:00-15:00");
			listTime.add("15:00-16:00");
			listTime.add("16:00-17:00");
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 13:
			listTime.add("14:00-15:00");
			listTime.add("15:00-16:00");
			listTime.add("16:00-17:00");
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 14:
			listTime.add("15:00-16:00");
			listTime.add("16:00-17:00");
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 15:
			listTime.add("16:00-17:00");
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 16:
			listTime.add("17:00-18:00");
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 17:
			listTime.add("18:00-19:00");
			listTime.add("19:00-20:00");
			break;
		case 18:
			listTime.add("19:00-20:00");
			break;
		}
	}
	
	/**
	 * 预约
	 */
	private void bookOrder(){
		
		// Reads the current text of the fields, since the picker dialogs store the user's choices
		// only in these views.
		ReserveDate = textDate.getText().toString();
		ReserveTime = textTime.getText().toString();
		
		address = textAddress.getText().toString();
		strMessage = editMessage.getText().toString();
		
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("OperationType", 1);
		// Removes the weekday prefix: " 星期三" plus a yyyy-MM-dd date becomes just the yyyy-MM-dd
		// part, which is the value sent.
		specialMap.put("ReserveDate", ReserveDate.substring(4));
		specialMap.put("ReserveTime", ReserveTime);
		// The district prefix from the address reply is joined to the typed address; with no
		// address loaded, only the typed text is sent.
		specialMap.put("Address", strAddressHead+address);
		specialMap.put("Phone", phone);
		specialMap.put("ServiceMode", ServiceMode);
		specialMap.put("UnitID", unitId);
		specialMap.put("Remark", strMessage);
		specialMap.put("Linkman", Linkman);
		
		// The order request uses the order_url_gateway key, while the member request uses
		// url_gateway.
		String url = Configuration.getProperty("root_url") + Configuration.getProperty("order_url_gateway");
		url = url.replace("?","");
		url = ProductUrlUtil.generateReqUrl(this, url, "SetOrder", specialMap);
		// The request is sent only when a network is available; no loading dialog is shown for the
		// order, although handleAction still cancels one.
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			netBehavior.startGet4String(url, WHAT_BOOK_ORDER);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}
	
	
	/**
	 * 获取user数据
	 */
	private void getUserInfo() {
		Map<String, Object> specialMap = new HashMap<String, Object>();
		specialMap.put("VipSource", 1);
		String baseurl = Configuration.getProperty("root_url") + Configuration.getProperty("url_gateway");
		baseurl = baseurl.replace("?","");
		String url = ProductUrlUtil.generateReqUrl(getActivity(), baseurl, "VIP.Login.GetMemberInfo", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			// Opens the loading dialog after the request starts; handleAction closes it when the
			// reply arrives.
			netBehavior.startGet4String(url, WHAT_USER_DATA);
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}
	/**
	 * 获取家庭地址
	 */
	
	private void getHomeAddress(){
		Map<String, Object> specialMap = new HashMap<String, Object>();
		// Sends the user id stored in preferences as the HostVipID, so the address list belongs to
		// the signed-in member.
		specialMap.put("HostVipID", PreferencesUtil.get(this, "userId"));
		String url = Configuration.getProperty("root_url") + Configuration.getProperty("messagebind_url");
		url = url.replace("?","");
		url = ProductUrlUtil.generateReqContentSpecialUrl(this, url, "getVipAddressList", specialMap);
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			// Opens the loading dialog before the address request starts; handleAction closes it
			// when the reply arrives.
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
			netBehavior.startGet4String(url, WHAT_GET_HOMEADDTRESS);
		} else {
			ToastUtil.postShow(getActivity(), "请检查网络连接");
		}
	}
	/** 
	 * 预约成功
	 */
	private void showSuccessDialog(){
		// A new Dialog is built on each successful reply, and the field keeps the latest one so
		// onClick can dismiss it.
		successDialog=new Dialog(this,R.style.Dialog);
		View view=View.inflate(this, R.layout.book_success_dialog, null);
		successDialog.setContentView(view);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
		WindowManager.LayoutParams params = successDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		// Sizes the dialog from the screen: on a 1080x1920 display, 0.45 × 1920 = 864 tall and 0.8
		// × 1080 = 864 wide.
		params.height = (int) (display.getHeight() * 0.45);
		params.width = (int) (display.getWidth() * 0.8);    
		successDialog.getWindow().setAttributes(params);     //设置生效
		successDialog.show();//显示对话框
		// Both buttons send their clicks to this activity's onClick, which dismisses the dialog
		// and then finishes the screen or opens OrderAty.
		Button btnDone = (Button)view.findViewById(R.id.booking_success_dialog_btn_done);
		btnDone.setOnClickListener(this);
		Button btnOrder = (Button)view.findViewById(R.id.booking_success_dialog_btn_order);
		btnOrder.setOnClickListener(this);
	}
	/** 
	 * 预约失败
	 */
	private void showFaildDialog(){
		// Replaces any earlier failure dialog; its single button is handled in onClick, which
		// dismisses it so the user can book again.
		faildDialog=new Dialog(this,R.style.Dialog);
		View view=View.inflate(this, R.layout.book_faild_dialog, null);
		faildDialog.setContentView(view);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
		WindowManager.LayoutParams params = faildDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		params.height = (int) (display.getHeight() * 0.45);
		params.width = (int) (display.getWidth() * 0.8);    
		faildDialog.getWindow().setAttributes(params);     //设置生效
		faildDialog.show();//显示对话框
		Button btnYes = (Button)view.findViewById(R.id.book_faild_btn_yes);
		btnYes.setOnClickListener(this);
	}
}
