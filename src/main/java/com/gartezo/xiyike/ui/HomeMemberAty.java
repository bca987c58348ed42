/*
 * Shows the family members of one membership card in a list and opens the add screen from the
 * title bar. The card ID comes from the intent, the list is fetched again on every onResume so a
 * member added on the next screen appears on return, and the reply arrives in handleAction tagged
 * with WHAT_MEMBER_DATA. The list object is shared with the adapter, so handleAction refills it in
 * place and then only notifies.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.FamilyMemberAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.FamilyMemberEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 家庭成员
 * 
 */
public class HomeMemberAty extends BaseAty implements View.OnClickListener {
    /**
     * Request code passed with the fetch and matched in handleAction to route the reply.
     */
    private static final int WHAT_MEMBER_DATA = 101;

    private ImageView imgBack;
    private TextView textTitle;
    /**
     * 右侧的添加
     */
    private TextView textMore;
    private ListView listView;
    private FamilyMemberAdapter adapter;
    /**
     * Same object handed to the adapter via setList, so it must be cleared and refilled, never
     * replaced.
     */
    private List<FamilyMemberEntity> list;
    /**
     * 会员卡ID
     */
    private String VipCardID;

    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_home_member;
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
        VipCardID = getIntent().getStringExtra("VipCardID");
        list = new ArrayList<FamilyMemberEntity>();
        adapter = new FamilyMemberAdapter(this);
        adapter.setList(list);
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.head_img_left_back);
        imgBack.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.head_text_center_title);
        textTitle.setText("家庭成员");
        textMore = (TextView) findViewById(R.id.head_text_right_more);
        textMore.setText("添加");
        textMore.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.home_member_listview);
        listView.setAdapter(adapter);
    }

    @Override
    protected void afterViewInit() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetch on each resume, including the first one after creation and each return from the
        // add screen.
        getMemberData();
    }

    @Override
    public void handleAction(Message msg) {
        // Dismissed first so the dialog closes for every reply, including empty and error ones.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        // An empty result is treated as a network failure, whatever the request code.
        if (StringUtils.isEmpty(result)) {
            ToastUtil.postShow(this, "网络请求异常");
        } else if (msg.what == WHAT_MEMBER_DATA) {
            // The anonymous TypeReference subclass keeps the generic argument, so Gson builds
            // FamilyMemberEntity items instead of untyped maps.
            CommonObjectEntity<FamilyMemberEntity> commonEntity = new Gson().fromJson(result,
                    new TypeReference<CommonObjectEntity<FamilyMemberEntity>>() {
                    }.getType());
            // Only result code 0 counts as success; any other code shows the server's message
            // instead.
            if (commonEntity.resultCode == 0) {
                list.clear();
                // A null member list just leaves the display empty after the clear.
                if (commonEntity.data.getFamilyMembers() != null) {
                    list.addAll(commonEntity.data.getFamilyMembers());
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.postShow(this, commonEntity.message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_img_left_back:
            terminate(v);
            break;
        case R.id.head_text_right_more:
            startActivity(new Intent(this, AddFamilyMemberAty.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            break;
        default:
            break;
        }
    }

    /**
     * 获取家庭成员
     */
    private void getMemberData() {
        Map<String, Object> specialMap = new HashMap<String, Object>();
        specialMap.put("VipCardID", VipCardID);
        // The two configured parts are joined and every '?' removed before the method name and
        // card ID are added.
        String url = ProductUrlUtil.generateReqUrl(this, (Configuration.getProperty("root_url")
                + Configuration.getProperty("vip_url_gateway")).replace("?", ""), "GetFamilyMemberList", specialMap);
        // Without a network no dialog is shown and nothing is requested, so the current list stays
        // as it was.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
            netBehavior.startGet4String(url, WHAT_MEMBER_DATA);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
        }
    }

}
