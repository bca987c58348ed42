/*
 * Pages through the photos of a count, one ImageView per photo. initData reads a serializable
 * ImageEntity list from the "bundle" extra under the key "list" and creates the view list and the
 * adapter. initView then fills that same view list, loading each image by URL, and calls
 * notifyDataSetChanged so the pager picks up the new pages.
 */
package com.gartezo.xiyike.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanor.lib.util.ToastUtil;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.PicturePagerAdapter;
import com.gartezo.xiyike.base.BaseAty;
import com.gartezo.xiyike.entity.ImageEntity;
import com.gartezo.xiyike.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 清点详情
 */
public class ScannerPictureAty extends BaseAty implements View.OnClickListener,ViewPager.OnPageChangeListener{

	private ImageView imgBack;
	private TextView textMore,textTitle;
	private ViewPager viewPager;
	private List<View> list;
	private PicturePagerAdapter adapter;
	private ArrayList<ImageEntity> imgList;
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aty_scanner_picture;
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
		// The adapter is built on this list, so views added to it later in initView become pager
		// pages.
		list = new ArrayList<View>();
		adapter = new PicturePagerAdapter(list);
		Bundle bundle =getIntent().getBundleExtra("bundle");
		// The caller must pass an ArrayList of ImageEntity in the "bundle" extra under the key
		// "list".
		imgList = (ArrayList<ImageEntity>) bundle.getSerializable("list");
		System.out.println(imgList.size()+">>>>>>>");
	}

	@Override
	protected void initView() {
		imgBack =(ImageView) findViewById(R.id.head_img_left_back);
		imgBack.setOnClickListener(this);
		textTitle =(TextView)findViewById(R.id.head_text_center_title);
		textTitle.setText("清点详情");
		textMore=(TextView)findViewById(R.id.head_text_right_more);
		textMore.setVisibility(View.GONE);
		viewPager =(ViewPager) findViewById(R.id.scanner_picture_viewpager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
		// An empty list only shows a toast; the pager stays empty and the screen stays open.
		if(imgList.size()==0){
			ToastUtil.postShow(this, "暂无清点照片");
		}
		// One page per image: for example, three entities give three ImageViews, each loaded
		// asynchronously from its getImageURL().
		for(int i=0;i<imgList.size();i++){
			ImageView imgPicture =new ImageView(this);
			ImageLoaderUtil.displayImageByUrl(imgPicture, imgList.get(i).getImageURL());
			list.add(imgPicture);
		}
		// Needed because pages were added to the list after setAdapter; the pager does not see the
		// new views until it is notified.
		adapter.notifyDataSetChanged();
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
		case R.id.head_img_left_back:
			terminate(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

}
