/*
 * Shows the "more" screen. Rows open the feedback, agreement, about and welcome screens with a
 * slide-in animation, and the phone row dials the number currently displayed in textPhone. The
 * logout button removes the stored login keys, finishes every activity and starts LoginAty. No
 * network request is made, so handleAction, initWhat, initData and afterViewInit are empty and all
 * the setup happens in initView.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsanor.lib.global.AppManager;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.global.PreferencesUtil;

/**
 * FileName : MoreAty.java 
 * Description :
 * 更多页面
 */
public class MoreAty extends BaseAty implements View.OnClickListener {

    private ImageView imgBack;
    private TextView textTitle;
    private TextView textMore;
    private TextView textFeedBack;
    private TextView textAgreeMent;
    private RelativeLayout rlPhone;
    private TextView textAboutUs;
    private TextView textWelcome;
    private TextView textPhone;
    private Button btnLogout;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_more;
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
        
    }

    @Override
    protected void initView() {
        
        // Unlike the profile screen, the header back arrow is shown here and routed through
        // onClick to terminate.
        imgBack = (ImageView) findViewById(R.id.head_img_left_back);
        imgBack.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.head_text_center_title);
        textTitle.setText("更多");
        textMore = (TextView) findViewById(R.id.head_text_right_more);
        textMore.setVisibility(View.GONE);
        
        textFeedBack = (TextView) findViewById(R.id.more_text_feedback);
        textFeedBack.setOnClickListener(this);
        textAgreeMent =  (TextView) findViewById(R.id.more_text_agreement);
        textAgreeMent.setOnClickListener(this);
        rlPhone = (RelativeLayout) findViewById(R.id.more_rl_phone);
        rlPhone.setOnClickListener(this);
        textAboutUs = (TextView) findViewById(R.id.more_text_aboutus);
        textAboutUs.setOnClickListener(this);
        textWelcome = (TextView) findViewById(R.id.more_text_welcome);
        textWelcome.setOnClickListener(this);
        // textPhone gets no listener of its own. Its text is read each time rlPhone is clicked, so
        // the dialed number is whatever the layout displays.
        textPhone = (TextView) findViewById(R.id.more_text_phone);
        btnLogout = (Button) findViewById(R.id.more_btn_login_out);
        btnLogout.setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
      
    }

    @Override
    public void handleAction(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_text_feedback:
                Intent intentFeed = new Intent(this, FeedBackAty.class);
                startActivity(intentFeed);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_text_agreement:
                Intent intentProtocol= new Intent(this, ProtocolAty.class);
                startActivity(intentProtocol);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_rl_phone:
                //打电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + textPhone.getText().toString() ));
                startActivity(intent);
                break;
            case R.id.more_text_aboutus:
                Intent intentAbout = new Intent(this, AboutAty.class);
                startActivity(intentAbout);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_text_welcome:
                Intent intentWelcome = new Intent(this, WelcomeAty.class);
                // WelcomeAty receives "show" set to false; what that flag changes is decided
                // there.
                intentWelcome.putExtra("show", false);
                startActivity(intentWelcome);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.more_btn_login_out:
                //清除数据
                PreferencesUtil.clear(this, "userId");
                PreferencesUtil.clear(this, "phone");
                PreferencesUtil.clear(this, "authCode");
                //清空所以aty
                AppManager.getAppManager().finishAllActivity();
                //进入登录页
                Intent intentLogin = new Intent(this, LoginAty.class);
                startActivity(intentLogin);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.head_img_left_back:
                terminate(v);
                break;
            default:
                break;
        }
    }
}
