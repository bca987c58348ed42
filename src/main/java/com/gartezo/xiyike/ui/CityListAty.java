/*
 * Lists the cities of the province named in the "Province" extra and passes the user's choice back
 * to the caller. afterViewInit requests the cities, and handleAction fills the list from the
 * reply. A tap stores the chosen city and opens DistrictListAty for a result with request code
 * 200. When that screen returns result 200, onActivityResult adds the stored city name and id to
 * the returned intent, hands it up with the same code and finishes, so one chain of screens
 * carries province, city and district back together.
 */
package com.gartezo.xiyike.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.DialogUtils;
import com.melsanor.lib.util.StringUtils;
import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.CityDataAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.CommonObjectEntity;
import com.gartezo.xiyike.entity.ProvinceEntity;
import com.gartezo.xiyike.global.Configuration;
import com.gartezo.xiyike.util.ProductUrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 城市列表界面
 * 
 */
public class CityListAty extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Tag sent with the request in getCityData and matched against msg.what in handleAction;
     * replies with any other tag are ignored.
     */
    private static final int WHAT_CITY_DATA = 101;
    /**
     * 左侧标题图标
     */
    private ImageView imgBack;
    /**
     * 中间的标题文字
     */
    private TextView textTitle;
    /**
     * 右侧的标题文字
     */
    private TextView textMore;

    /**
     * 省下面的城市列表
     */
    private ListView listView;

    /**
     * 城市列表适配器
     */
    private CityDataAdapter adapter;

    /**
     * 返回的实体类集合 列表项对象
     */
    private List<ProvinceEntity> list;
    /**
     * 省名
     */
    private String Province;

    /**
     * 城市名字 城市id
     */
    private String cityName, cityId;

    @Override
    protected void initWhat() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_province_list;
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
        // Null if the extra is absent; the value is sent as the "Province" request parameter.
        Province = getIntent().getStringExtra("Province");
        list = new ArrayList<ProvinceEntity>();
        adapter = new CityDataAdapter(this);
        // The list and adapter are created here so initView can attach the adapter and
        // handleAction can append to the same list.
        adapter.setList(list);
    }

    @Override
    protected void initView() {
        imgBack = (ImageView) findViewById(R.id.head_img_left_back);
        imgBack.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.head_text_center_title);
        textTitle.setText("城市列表");
        textMore = (TextView) findViewById(R.id.head_text_right_more);
        textMore.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.province_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        // The request starts only after the views exist, so the adapter is already attached when
        // results come in.
        getCityData();
    }

    @Override
    public void handleAction(Message msg) {
        // The dialog opened in getCityData is closed first, whatever the outcome.
        DialogUtils.cancelProgressDialog();
        String result = (String) msg.obj;
        // A null or empty body counts as a failed request; a toast is shown and the list is left
        // unchanged.
        if (StringUtils.isEmpty(result)) {
            ToastUtil.postShow(this, "网络请求异常");
        } else {
            switch (msg.what) {
            case WHAT_CITY_DATA:
                Gson gson = new Gson();
                CommonObjectEntity<ProvinceEntity> commonEntity = gson.fromJson(result,
                        new TypeReference<CommonObjectEntity<ProvinceEntity>>() {
                        }.getType());
                int resultCode = commonEntity.resultCode;
                // Only resultCode 0 updates the list; any other code is dropped without a message.
                if (resultCode == 0) {
                    // Appends the reply's cities, in reply order, to the list given to the adapter
                    // in initData, then redraws.
                    list.addAll(commonEntity.content.getCityList());
                    adapter.notifyDataSetChanged();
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

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Name and id are kept in fields because onActivityResult needs them after DistrictListAty
        // returns; a later tap overwrites them.
        cityName = list.get(position).CityName;
        cityId = list.get(position).CityID;

        Intent intent = new Intent(this, DistrictListAty.class);
        // The city id is passed under the key "districtId".
        intent.putExtra("districtId", list.get(position).CityID);
        // 200 is the request code that onActivityResult checks.
        startActivityForResult(intent, 200);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 获取城市的数据
     */
    private void getCityData() {
        Map<String, Object> specialMap = new HashMap<String, Object>();
        specialMap.put("Province", Province);

        // replace removes every "?" from the joined root and message addresses, for example
        // "base/path?" becomes "base/path", before ProductUrlUtil builds the "getCityByProvince"
        // call.
        String url = ProductUrlUtil.generateReqContentSpecialUrl(this,
                (Configuration.getProperty("root_url") + Configuration.getProperty("messagebind_url")).replace("?", ""),
                "getCityByProvince", specialMap);

        // Without a network only a toast appears: no dialog is shown, no request is sent, and
        // handleAction is not reached.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showProgressDialog(getActivity(), getString(R.string.loadingTitle), true);
            netBehavior.startGet4String(url, WHAT_CITY_DATA);
        } else {
            ToastUtil.postShow(getActivity(), "请检查网络连接");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200 with result 200 is handled; a cancelled result (0) from DistrictListAty
        // leaves this screen open. The intent that screen returned is reused as this screen's
        // result, with city and cityId added.
        if (requestCode == 200 && resultCode == 200) {
            data.putExtra("city", cityName);
            data.putExtra("cityId", cityId);
            setResult(200, data);
            finish();
        }
    }
}
