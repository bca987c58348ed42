/*
 * Demo screen that fills a PhotoWall widget with a fixed list of avatar image addresses. Only
 * getLayoutId and initView do work; the other BaseActivity hooks are empty or return 0. initView
 * finds the wall in the inflated layout, calls init with the photo count, then adds each address
 * in array order.
 */
package com.melsanor.lib.demo;

import android.os.Message;

import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.ui.R;
import com.melsanor.lib.ui.widget.PhotoWall;

/**
 * 头像照片墙使用DEMO
 */
public class PhotoWallUseDemoActivity extends BaseActivity {
	
	private PhotoWall photo_wall ;
	/**
	 * Eleven addresses; the array length sets both the count passed to init and the number of
	 * addPhoto calls.
	 */
	private String[] photoList = {
			"http://www.photos.example/checkindata/i/avatars/1338363751268764.png",
			"http://www.photos.example/checkindata/i/avatars/1337665399128416.png",
			"http://www.photos.example/checkindata/i/avatars/1337663512188723.png",
			"http://www.photos.example/checkindata/i/avatars/1339574642285696.png",
			"http://www.photos.example/checkindata/i/avatars/1339578424348817.png",
			"http://www.photos.example/checkindata/i/avatars/1337312394468064.png",	
			"http://www.photos.example/checkindata/i/avatars/1337577017107362.png",
			"http://www.photos.example/checkindata/i/avatars/1339651928476307.png",
			"http://www.photos.example/checkindata/i/avatars/1337752067121915.png",
			"http://www.photos.example/checkindata/i/avatars/1337751464371981.png",
			"http://www.photos.example/checkindata/i/avatars/1337325102840631.png"
	};
	
	
	@Override
	protected void initWhat() {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.photowall_use_demo;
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
		photo_wall  =  (PhotoWall) findViewById(R.id.meet_photowall) ;
		// The first argument equals the number of photos added by the loop below.
		photo_wall.init(photoList.length, 3, 5, 5);
		
		 for(int i = 0; i<photoList.length; i++) {
	        	/**
	    		 * 	single 个人 好友 信息显示
	    		 * 	imgUrl 图片链接
	    		 * 	objID  对象id
	    		 * 	cubeIndex  图片所在位置
	    		 */
	        	photo_wall.addPhoto("", photoList[i], photoList[i], i);
	        }
	}

	@Override
	protected void afterViewInit() {
		
	}

	@Override
	public void handleAction(Message msg) {
		
	}

	@Override
	public void handleJsonParseException() {
		
	}

	
}
