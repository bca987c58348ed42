/*
 * Shows the signed-in member's profile screen. When no "userId" is stored, initData sends the user
 * to LoginAty. Member info is then requested after the views are built and again on every resume.
 * The reply reaches handleAction under WHAT_USER_DATA, is parsed into
 * CommonObjectEntity<MemberInfoEntity>, and fills the name, card, avatar, address and member
 * status, return amount and coupon count. imgHeadUrl, unitId and VipCardID are taken from that
 * reply and later passed as extras when onClick opens the personal info, order and household
 * member screens. Pressing back twice within two seconds closes every activity through AppManager.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.gartezo.xiyike.global.PreferencesUtil;
import com.gartezo.xiyike.util.DataUtil;
import com.gartezo.xiyike.util.ImageLoaderUtil;
import com.gartezo.xiyike.util.ProductUrlUtil;
import com.gartezo.xiyike.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

public class MineAty extends BaseAty implements View.OnClickListener {

    private ImageView imgBack;
    private TextView textTitle;
    private TextView textMore;

    private CircleImageView imgHead;
    private TextView textReturnAmount;
    private TextView textVipname, textCardName;
    private RelativeLayout rlCoupon;
    private TextView textCouponCount;
    private TextView textOrder;
    private TextView textMallOrder;
    private RelativeLayout rlHomeAddress, rlHomeMember;
    private TextView textAddress, textMember;
    private TextView textMorePage;

    /**
     * Static, so the flag is shared by every instance of this activity. exitBy2Click sets it on
     * the first back press and its timer clears it 2000 ms later; onKeyDown reads it to decide
     * whether this press exits.
     */
    private static Boolean isExit = false;

    /**
     * Null until the first successful reply. It then holds root_url plus the avatar path, or the
     * raw server value when that path is empty, and is forwarded to PersonInfoAty under "imgHead".
     */
    private String imgHeadUrl;
    /**
     * unitId and VipCardID stay null until a member-info reply succeeds, so an early tap on the
     * order or member rows passes null extras.
     */
    private String unitId;
    private String strVipName;
    private String VipCardID;

    /**
     * Request code given to netBehavior.startGet4String and matched against msg.what in
     * handleAction to recognise the member-info reply.
     */
    private final static int WHAT_USER_DATA = 101;


    @Override
    protected int getLayoutId() {
        return R.layout.aty_mine;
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
        // This activity is not finished here, so it stays in the back stack beneath the login
        // screen.
        if (StringUtils.isEmpty(PreferencesUtil.get(this, "userId"))) {
            Intent intent = new Intent(MineAty.this, LoginAty.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.head_img_left_back);
        // The shared header's back arrow and right-hand text are hidden on this screen; leaving it
        // goes through the double back press in onKeyDown instead.
        imgBack.setVisibility(View.GONE);
        textTitle = (TextView) findViewById(R.id.head_text_center_title);
        textTitle.setText("我的");
        textMore = (TextView) findViewById(R.id.head_text_right_more);
        textMore.setVisibility(View.GONE);

        imgHead = (CircleImageView) findViewById(R.id.mine_img_head);
        imgHead.setOnClickListener(this);
        textReturnAmount = (TextView) findViewById(R.id.mine_text_return_amount);
        textVipname = (TextView) findViewById(R.id.mine_text_vip_name);
        textCardName = (TextView) findViewById(R.id.mine_text_card_type);

        rlCoupon = (RelativeLayout) findViewById(R.id.mine_rl_coupon);
        rlCoupon.setOnClickListener(this);
        textCouponCount = (TextView) findViewById(R.id.mine_text_coupon_count);

        textOrder = (TextView) findViewById(R.id.mine_text_order);
        textOrder.setOnClickListener(this);
        textMallOrder = (TextView) findViewById(R.id.mine_text_mall_order);
        textMallOrder.setOnClickListener(this);

        rlHomeAddress = (RelativeLayout) findViewById(R.id.mine_rl_home_address);
        rlHomeAddress.setOnClickListener(this);
        rlHomeMember = (RelativeLayout) findViewById(R.id.mine_rl_home_member);
        rlHomeMember.setOnClickListener(this);
        textAddress = (TextView) findViewById(R.id.mine_text_address);
        textMember = (TextView) findViewById(R.id.mine_text_member);

        textMorePage = (TextView) findViewById(R.id.mine_text_more);
        textMorePage.setOnClickListener(this);

    }

    @Override
    protected void afterViewInit() {
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetching on every resume keeps the profile current after the user returns from the
        // personal info, address or member screens opened by onClick.
        getUserInfo();
    }

    @Override
    public void handleAction(Message msg) {
        // The progress dialog is closed before anything else, so it ends for empty and parsed
        // replies alike. A null or empty result string is treated as a network failure.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;

        if (StringUtils.isEmpty(result)) {
            ToastUtil.postShow(this, "网络请求异常");
        } else {
            switch (msg.what) {
                case WHAT_USER_DATA:
                    Gson gson = new Gson();
                    // The generic type token makes data.bean a MemberInfoEntity. A resultCode of 0
                    // fills the views; any other code only shows the server's message, and the
                    // earlier field values are kept.
                    final CommonObjectEntity<MemberInfoEntity> commonEntity = gson.fromJson(result,
                            new TypeReference<CommonObjectEntity<MemberInfoEntity>>() {
                            }.getType());
                    int resultCode = commonEntity.resultCode;
                    if (resultCode == 0) {
                        // The display name prefers VipRealName and falls back to VipName only when
                        // the real name is empty.
                        strVipName = commonEntity.data.bean.VipRealName;
                        if (StringUtils.isEmpty(strVipName)) {
                            strVipName = commonEntity.data.bean.VipName;
                        }
                        textVipname.setText(strVipName);
                        textCardName.setText(commonEntity.data.bean.VipCardName);
                        imgHeadUrl = commonEntity.data.bean.AppImageUrl;
                        if (!StringUtils.isEmpty(commonEntity.data.bean.AppImageUrl)) {// 如果头像为空,则系统显示默认头像
                            // The reply holds a path relative to the server, so the configured
                            // root_url is prepended. A root R and path P therefore load R followed
                            // by P into the circular avatar.
                            imgHeadUrl = Configuration.getProperty("root_url") + imgHeadUrl;
                            ImageLoaderUtil.displayImageByUrl(imgHead, imgHeadUrl);
                        }

                        // For both flags, 0 shows the not-filled label and any other value shows
                        // the filled label.
                        if (commonEntity.data.bean.hasFamilyAddress == 0) {
                            textAddress.setText("未填写");
                        } else {
                            textAddress.setText("已填写");
                        }
                        if (commonEntity.data.bean.hasFamily == 0) {
                            textMember.setText("未填写");
                        } else {
                            textMember.setText("已填写");
                        }

                        if ("5".equals(commonEntity.data.bean.VipCardTypeID)) {// 会员卡类型ID,如果等于5则不显示家政会员相关字段
                            rlHomeMember.setVisibility(View.GONE);
                        } else {
                            rlHomeMember.setVisibility(View.VISIBLE);
                        }
                        // ReturnAmount is turned into a string, formatted by
                        // DataUtil.fmtMicrometer and prefixed with the yuan sign. The coupon count
                        // is followed by its unit character.
                        textReturnAmount.setText(
                                "￥" + DataUtil.fmtMicrometer(commonEntity.data.bean.ReturnAmount + ""));
                        textCouponCount.setText(commonEntity.data.bean.CouponsCount + "张");

                        // Kept only for onClick, which forwards them to the member and order
                        // screens.
                        VipCardID = commonEntity.data.bean.VipCardID;

                        unitId = commonEntity.data.bean.UnitID;

                    } else {
                        ToastUtil.postShow(this, commonEntity.message);
                    }

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case opens one child screen with a fade transition. The avatar forwards imgHeadUrl,
        // both order screens get unitId, the member screen gets VipCardID, and the address screen
        // gets GoCard set to false.
        switch (v.getId()) {
            case R.id.mine_img_head:
                // 进入个人信息页
                Intent intentPersonal = new Intent(this, PersonInfoAty.class);
                intentPersonal.putExtra("imgHead", imgHeadUrl);
                startActivity(intentPersonal);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.mine_rl_coupon:
                // 进入卡券页
                Intent intentCoupon = new Intent(this, CouponAty.class);
                startActivity(intentCoupon);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.mine_text_order:
                Intent intentOrder = new Intent(this, OrderAty.class);
                intentOrder.putExtra("unitId", unitId);
                startActivity(intentOrder);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.mine_text_mall_order:
                Intent intentMallOrder = new Intent(this, MallOrderAty.class);
                intentMallOrder.putExtra("unitId", unitId);
                startActivity(intentMallOrder);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.mine_rl_home_address:
                Intent intentAddress = new Intent(this, HomeAddressAty.class);
                intentAddress.putExtra("GoCard", false);
                startActivity(intentAddress);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.mine_rl_home_member:
                Intent intentMember = new Intent(this, HomeMemberAty.class);
                intentMember.putExtra("VipCardID", VipCardID);
                startActivity(intentMember);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.mine_text_more:
                Intent intent = new Intent(this, MoreAty.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    // 获取会员信息
    private void getUserInfo() {

        // VipSource 1 is the only call-specific parameter. generateReqUrl combines it with the
        // gateway URL, stripped of "?", and the method name VIP.Login.GetMemberInfo.
        Map<String, Object> specialMap = new HashMap<String, Object>();
        specialMap.put("VipSource", 1);
        String url = ProductUrlUtil.generateReqUrl(this,
                (Configuration.getProperty("root_url")
                        + Configuration.getProperty("url_gateway")).replace("?", ""),
                "VIP.Login.GetMemberInfo", specialMap);
        // When offline, only a toast is shown and no request is sent, so the views keep whatever
        // the last reply put there.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            netBehavior.startGet4String(url, WHAT_USER_DATA);
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
        }

    }

    // 捕获android 系统的back键做监听,只有按2次back键才能退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only arms isExit and returns false without leaving. A second press
        // within two seconds finishes all activities through AppManager and then passes the key to
        // super. Any other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                AppManager.getAppManager().finishAllActivity();
                return super.onKeyDown(keyCode, event);
            } else {
                exitBy2Click();
            }
        }
        return false;
    }

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(MineAty.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();// 利用timer定时器实现点击一次,2秒内点第二次有效,否则无效
            // The task runs on the Timer's own background thread. It clears the flag and cancels
            // the timer, so the thread ends after this single run.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    tExit.cancel();
                }
            }, 2000);

        }

    }
}
