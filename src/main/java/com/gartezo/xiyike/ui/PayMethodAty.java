/*
 * Lets the user pick a payment method for a membership card and submits the order, using network
 * requests whose replies all arrive in handleAction, routed by a what code. After the views are
 * built, one request fetches the payment list and another fetches member info; the third payment
 * entry is pulled out to feed a separate WeChat row, and the prepaid card number is appended as an
 * extra list row. The fields select and PayID track the chosen method, where -1 means the WeChat
 * row and any other value is a list position. Confirming sends SetVipCard, and if WeChat was
 * chosen its success triggers a setPayOrder request whose package is handed to the WeChat SDK.
 */
package com.gartezo.xiyike.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.PayListAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.MemberInfoEntity;
import com.gartezo.xiyike.entity.PayMethoEntity;
import com.gartezo.xiyike.entity.WXPackageEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.global.XiyikeApplication;
import com.gartezo.xiyike.util.DataUtil;
import com.gartezo.xiyike.util.ImageLoaderUtil;
import com.gartezo.xiyike.util.ProductUrlUtil;
import com.gartezo.xiyike.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodAty extends BaseAty implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * These four codes tag each request so handleAction can pick the matching parser for its
     * reply.
     */
    private static final int WHAT_PAY_DATA = 0X65;
    private static final int WHAT_USER_DATA = 0X66;
    private static final int WHAT_PAY_RESULT_DATA = 0X67;
    private static final int WHAT_PAY_WEIXIN_DATA = 0X68;

    private ImageView imgBack;//返回键
    private TextView textTitle;
    private TextView textMore;

    private TextView textVipCard;//卡类型
    private TextView textPrice;//价格
    private ListViewForScrollView listView;
    private Button btnYes;//确定按钮

    private ImageView imgWeiXinCheck;
    private ImageView imgWeiXinIcon;
    private TextView textWeiXinName;
    private LinearLayout linearWeixin;//微信布局

    private List<PayMethoEntity> list;
    private PayListAdapter adapter;

    /**
     * The entry taken from index 2 of the fetched payment list; it stays null until the payment
     * list reply has been handled.
     */
    private PayMethoEntity weixinPayEntity;
    /**
     * Created with this activity and no app id; the app id is registered later, in goWeixinPay.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    private String cardNo;//储值卡号
    private String typeName;//卡类型
    private String PayID;
    private String VipCardTypeID = "";
    private String VipCardID;
    /**
     * 0 selects the first list row (the default), -1 the WeChat row, and other values a list
     * position; check() treats 0 and -1 as payments without a prepaid card number.
     */
    private int select = 0;
    /**
     * Used both for the displayed price and as the amount sent in payWei.
     */
    private int price;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_pay_method;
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
    protected void initWhat() {

    }

    @Override
    protected void initData() {
        list = new ArrayList<PayMethoEntity>();
        adapter = new PayListAdapter(this);
        adapter.setList(list);

        typeName = getIntent().getStringExtra("name");
        // Falls back to 0 when the intent carries no price.
        price = getIntent().getIntExtra("price", 0);
        VipCardTypeID = getIntent().getStringExtra("VipCardTypeID");
        VipCardID = getIntent().getStringExtra("VipCardID");

    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.head_img_left_back);
        imgBack.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.head_text_center_title);
        textTitle.setText("支付");
        textMore = (TextView) findViewById(R.id.head_text_right_more);
        textMore.setVisibility(View.GONE);

        textVipCard = (TextView) findViewById(R.id.pay_text_vip_card_type);
        textPrice = (TextView) findViewById(R.id.pay_text_price);
        textVipCard.setText(typeName);
        // The int is turned into a string before formatting, so a price of 1200 is passed as
        // "1200".
        textPrice.setText("￥"+ DataUtil.fmtMicrometer(price+"") +"/元");
        listView = (ListViewForScrollView) findViewById(R.id.pay_listview);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        btnYes = (Button) findViewById(R.id.pay_btn_yes);
        btnYes.setOnClickListener(this);

        linearWeixin = (LinearLayout) findViewById(R.id.pay_method_weixin);
        linearWeixin.setOnClickListener(this);
        imgWeiXinCheck = (ImageView) findViewById(R.id.pay_item_img_check);
        imgWeiXinIcon = (ImageView) findViewById(R.id.pay_item_img_icon);
        textWeiXinName = (TextView) findViewById(R.id.pay_item_text_name);
        textWeiXinName.setText("微信App支付");
        imgWeiXinIcon.setImageResource(R.drawable.weixin_icon);

    }

    @Override
    protected void afterViewInit() {
        // Both requests are issued back to back, so their replies can reach handleAction in either
        // order.
        getCardData();
        getVipMemberInfo();//获取卡号信息


    }

    @Override
    public void handleAction(Message msg) {
        // The progress dialog is dismissed for every reply, empty ones included.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        // An empty reply of any kind is reported as a network failure and not parsed.
        if(StringUtils.isEmpty(result)){
            ToastUtil.postShow(this,"网络请求异常");
        } else {
            switch (msg.what) {
                case WHAT_PAY_DATA://支付方式列表
                    Gson paymentGson = new Gson();
                    // Jackson's TypeReference only supplies the generic Type here; Gson does the
                    // actual parsing.
                    CommonObjectEntity<PayMethoEntity> commonEntity = paymentGson.fromJson(result, new TypeReference<CommonObjectEntity<PayMethoEntity>>(){}.getType());
                    if(Integer.valueOf(commonEntity.code) == 200){
                        if(commonEntity.content.getPaymentList() != null){
                            // Inserting at the front keeps a prepaid-card row already appended by
                            // the member-info reply at the end, so the list reads payment entries
                            // and then the card row whichever reply came first.
                            list.addAll(0, commonEntity.content.getPaymentList());

                            // Example: with fetched entries A, B, C, D, entry C feeds the WeChat
                            // row and is removed, leaving A, B, D and then the card row; this
                            // needs at least three entries.
                            weixinPayEntity = list.get(2);
                            ImageLoaderUtil.displayImageByUrl(imgWeiXinIcon, weixinPayEntity.logoUrl);

                            list.remove(2);
                            // PayID starts as the first entry's type, matching select = 0 and the
                            // flag set on row 0.
                            PayID = commonEntity.content.getPaymentList().get(0).paymentTypeId;
                            list.get(0).flag = true;
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.postShow(this, commonEntity.message);
                    }
                    break;
                case WHAT_USER_DATA://储值卡号
                    Gson gson = new Gson();
                    CommonObjectEntity<MemberInfoEntity> commonMem = gson.fromJson(result, new TypeReference<CommonObjectEntity<MemberInfoEntity>>(){}.getType());

                    int resultCode = commonMem.resultCode;
                    if(resultCode == 0){
                        // A null or empty card number becomes "", so the appended row's name is
                        // never null.
                        cardNo = commonMem.data.bean.PrepaidCard;
                        if(StringUtils.isEmpty(cardNo)) cardNo = "";
                        // This row carries the card number in paymentTypeName and has no
                        // paymentTypeId set.
                        PayMethoEntity prepaidCard = new PayMethoEntity();
                        prepaidCard.paymentTypeName = cardNo;
                        list.add(prepaidCard);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.postShow(this, commonMem.message);
                    }
                    break;
                case WHAT_PAY_RESULT_DATA: //充值结果
                    try {
                        JSONObject json = new JSONObject(result);
                        int payResultCode = json.getInt("ResultCode");
                        if(payResultCode == 0){
                            // The VipCardID returned in Data replaces the current one, and the old
                            // value is kept when Data has none; payWei then sends it as orderID.
                            VipCardID = json.getJSONObject("Data").optString("VipCardID", VipCardID);
                            // Only the WeChat choice goes on to a second request; every other
                            // method ends with a toast.
                            if(select == -1){
                                payWei();
                            } else {
                                ToastUtil.postShow(this, "ok");
                            }
                        } else {
                            ToastUtil.postShow(this, "error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case WHAT_PAY_WEIXIN_DATA: //微信支付参数
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.getString("code");
                        if("200".equals(code)){
                            JSONObject content = json.getJSONObject("content");
                            // WXPackage arrives as a JSON string inside content, so it is parsed a
                            // second time into WXPackageEntity.
                            String wxPackageJson =  content.getString("WXPackage");
                            Gson packageGson = new Gson();
                            System.out.println(wxPackageJson + ">>>>>>>>>>");
                            WXPackageEntity entity = packageGson.fromJson(wxPackageJson, new TypeToken<WXPackageEntity>(){}.getType());
                            goWeixinPay(entity);
                        } else {
                            ToastUtil.postShow(this, json.getString("description"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_img_left_back:
                terminate(v);
                break;
            case R.id.pay_btn_yes:
                check();
                break;
            case R.id.pay_method_weixin:
                imgWeiXinCheck.setImageResource(R.drawable.img_red);
                // Only rows 0 and 1 are cleared here; the flags of later rows are left untouched.
                for(int i = 0; i <2 ;i++){
                    list.get(i).flag = false;
                }
                adapter.notifyDataSetChanged();
                // With select set to -1, check() submits without reading a card number.
                select = -1;
                PayID = weixinPayEntity.paymentTypeId;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a list row unchecks the WeChat row's image.
        imgWeiXinCheck.setImageResource(R.drawable.img_white);
        for(int i = 0;i<list.size();i++){
            list.get(i).flag = false;
            // The same value is assigned on each pass, so PayID ends up as the tapped row's
            // paymentTypeId; for the card row that field is unset.
            PayID = list.get(position).paymentTypeId;
        }
        select = position;
        list.get(position).flag = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * 支付方式
     */
    private void getCardData(){
        Map<String, Object> specialMap = new HashMap<String, Object>();
        specialMap.put("ChannelID", XiyikeApplication.ChannelId);

        String baseurl = Configuration.getProperty("root_url")
                + Configuration.getProperty("gateway");
        // String.replace removes every '?', so the URL generator receives the gateway path without
        // one.
        baseurl = baseurl.replace("?", "");
        // 生成请求URL
        String url = ProductUrlUtil.generateReqContentSpecialUrl(this,
                baseurl, "GetPaymentListBycId", specialMap);

        // The request is sent only when a network is available; otherwise a toast is shown and no
        // reply will reach handleAction for this code.
        if(CommonUtils.isNetworkAvailable(getActivity())){
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
            netBehavior.startGet4String(url ,WHAT_PAY_DATA);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
        }
    }

    private void check(){
        // Example: select 0 or -1 calls payCommit(true) with no card number, while select 1, 2 or
        // 3 calls payCommit(false), which reads the card number from the list.
        if(select == 0 || select == -1){
            payCommit(true);
        } else
        payCommit(false);
    }

    /**
     * 登陆信息
     */
    private void getVipMemberInfo(){
        Map<String, Object> specialMap = new HashMap<String, Object>();
        specialMap.put("VipSource", 1);
        String baseurl = Configuration.getProperty("root_url")
                + Configuration.getProperty("url_gateway");
        baseurl = baseurl.replace("?", "");
        // 生成请求URL
        String url = ProductUrlUtil.generateReqUrl(getActivity(),
                baseurl, "VIP.Login.GetMemberInfo", specialMap);

        if(CommonUtils.isNetworkAvailable(getActivity())){
            // The reply arrives under WHAT_USER_DATA, where the card row is appended.
            netBehavior.startGet4String(url, WHAT_USER_DATA);
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
        }
    }

    /**
     * 提交订单
     */
    private void payCommit(boolean cashFlag){
        Map<String, Object> specialMap = new HashMap<String, Object>();
        specialMap.put("VipCardTypeID", VipCardTypeID);
        specialMap.put("PayID", PayID);
        specialMap.put("VipCardID", VipCardID);

        if(!cashFlag){
            // getChildAt counts the child views currently laid out by the list, so this reads the
            // edit field inside the child at index 2, not adapter position 2.
            EditText editCardNo = (EditText) listView.getChildAt(2).findViewById(R.id.pay_list_item_no_edit);
            cardNo = editCardNo.getText().toString();
            // An empty number stops here with a toast, and no request is sent.
            if(StringUtils.isEmpty(cardNo)){
                ToastUtil.postShow(this, "请输入储值卡号");
                return;
            }
            // PrepaidCard is sent only on the non-cash path.
            specialMap.put("PrepaidCard", cardNo);
        }

        String baseurl = Configuration.getProperty("root_url")
                + Configuration.getProperty("vip_url_gateway");
        // The same '?' stripping is applied as for the other gateways before the SetVipCard URL is
        // built.
        baseurl = baseurl.replace("?", "");
        // 生成请求URL
        String url = ProductUrlUtil.generateReqUrl(getActivity(),
                baseurl, "SetVipCard", specialMap);

        if(CommonUtils.isNetworkAvailable(getActivity())){
            netBehavior.startGet4String(url, WHAT_PAY_RESULT_DATA);
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
        }
    }

    /**
     * 微信参数
     */
    private void payWei(){
        Map<String, Object> specialMap = new HashMap<String, Object>();
        specialMap.put("action", "setPayOrder");
        specialMap.put("paymentId", PayID);
        // This is the VipCardID as updated by the SetVipCard reply, if that reply carried one.
        specialMap.put("orderID", VipCardID);
        // The price goes out as a plain decimal string, for example 1200 becomes "1200".
        specialMap.put("amount", price + "");
        // The customerId stored in preferences is appended as the return page's query parameter.
        specialMap.put("returnUrl", Configuration.getProperty("root_url") + "/HtmlApps/html/public/shop/pay_success.html?customerId=" + PreferencesUtil.get(this, "customerId"));
        specialMap.put("dataFromId", 2);

        String baseurl = Configuration.getProperty("root_url")
                + Configuration.getProperty("gateway");
        baseurl = baseurl.replace("?", "");
        // 生成请求URL
        String url = ProductUrlUtil.generateReqContentSpecialUrl(getActivity(),
                baseurl, "setPayOrder", specialMap);

        if(CommonUtils.isNetworkAvailable(getActivity())){
            netBehavior.startGet4String(url, WHAT_PAY_WEIXIN_DATA);
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
        }
    }

    private void goWeixinPay(WXPackageEntity pack){
        // The app id is registered with the SDK just before each payment request.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payReq = new PayReq();
        payReq.appId	 	= pack.appid;
        payReq.partnerId	= pack.partnerid;
        payReq.prepayId 	= pack.prepayid;
        // Unlike the other fields, the package value is a fixed constant rather than a value taken
        // from the server package.
        payReq.packageValue	= "Sign=WXPay";
        payReq.nonceStr 	= pack.noncestr;
        payReq.timeStamp	= pack.timestamp;
        payReq.sign 		= pack.sign;
        // The request is handed to the WeChat SDK; this class does not receive the payment's
        // outcome.
        msgApi.sendReq(payReq);
        System.out.println(">>>>>>>>>>"+pack);
    }
}
