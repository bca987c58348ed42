/*
 * Demo screen that runs the SQLite helper against SqliteBean and prints each step into a TextView
 * added to the layout. afterViewInit builds four beans with the same password and gets the helper.
 * It clears the table and inserts the beans, then counts all rows. Next it finds one bean by
 * username, renames it, reads it back by its database id, deletes another bean by username and
 * counts again. A SQLException at any step skips the remaining steps and is only logged. onDestroy
 * releases the ORMLite helper and closes this one.
 */
package com.melsanor.lib.demo;

import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melsanor.lib.sqlite.SqlHelperInterface;
import com.melsanor.lib.sqlite.SqliteBean;
import com.melsanor.lib.sqlite.SqliteHelper;
import com.melsanor.lib.ui.BaseActivity;
import com.melsanor.lib.ui.R;

import java.sql.SQLException;
import java.util.List;

/**
 * SQLITE使用DEMO
 * 
 */
public class SqliteUseDemoActivity extends BaseActivity {
	 	private LinearLayout sqlite_layout ;
	    /**
	     * Set in afterViewInit; null means there is nothing to release in onDestroy.
	     */
	    private SqlHelperInterface<SqliteBean> dataHelper = null;
	    
	    
	    @Override
	    protected void initWhat() {
	    	
	    }
	    
	    @Override
	    protected int getLayoutId() {
	    	return R.layout.sqllite_use_demo;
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
	    	sqlite_layout =(LinearLayout) findViewById(R.id.sqlite_layout);
	    }
	    

		@Override
		protected void afterViewInit() {
			/*
			 * 准备数据
			 */
	    	SqliteBean sb1 = new SqliteBean();
	    	sb1.setPassword("12345");
	    	sb1.setUsername("alal");
	    	SqliteBean sb2 = new SqliteBean();
	    	sb2.setPassword("12345");
	    	sb2.setUsername("jojo");
	    	SqliteBean sb3 = new SqliteBean();
	    	sb3.setPassword("12345");
	    	sb3.setUsername("nana");
	    	SqliteBean sb4 = new SqliteBean();
	    	sb4.setPassword("12345");
	    	sb4.setUsername("yoyo");
	    	
	    	/**
			 * 初始化数据库辅助器（飞中转屏实现数据库操作）
			 */
	    	dataHelper = (SqliteHelper) SqliteHelper.getSqlHelper(this, SqliteBean.class);
	    	
	        try {
	        	TextView text = new TextView(this);
	        	sqlite_layout.addView(text);
	        	
	        	// Clearing first keeps the counts the same on every run: four rows after the
	        	// inserts and three after the delete below.
	        	dataHelper.deleteAll();//清空之前数据
	        	dataHelper.addData(sb1);
	        	text.setText("添加数据。。。");
	        	dataHelper.addData(sb2);
	        	// Each step appends a line to the existing text, so the view ends with one line
	        	// per step.
	        	text.setText(text.getText()+"\n"+"添加数据。。。");
	        	dataHelper.addData(sb3);
	        	text.setText(text.getText()+"\n"+"添加数据。。。");
	        	dataHelper.addData(sb4);
	        	text.setText(text.getText()+"\n"+"添加数据。。。");
	        	
	        	List<SqliteBean> list =  dataHelper.findAllData();
	        	text.setText(text.getText()+"\n"+"总条数："+String.valueOf(list.size())+"条");
	        	
	        	List<SqliteBean> list2 =  dataHelper.findData("username", "jojo");
	        	text.setText(text.getText()+"\n"+"按条件查询到："+String.valueOf(list2.size())+"条");
	        	
	        	// The lookup must return a row; on an empty list get(0) throws
	        	// IndexOutOfBoundsException, which is not a SQLException and so is not caught
	        	// here.
	        	SqliteBean sbean = list2.get(0);
	        	text.setText(text.getText()+"\n"+"原数据："+String.valueOf(sbean.getUsername()));
	        	
	        	sbean.setUsername("bbbb");
	        	dataHelper.updateData(sbean);
	        	//根据id获取数据
	        	SqliteBean sbean1 =dataHelper.findData("database_id", sbean.getDatabase_id()).get(0);
	        	text.setText(text.getText()+"\n"+"修改后数据："+String.valueOf(sbean1.getUsername()));
	        	
	        	dataHelper.deleteData("username", "nana");
	        	list =  dataHelper.findAllData();
	        	text.setText(text.getText()+"\n"+"删除后数据总数："+String.valueOf(list.size())+"条");
	            
	        } catch (SQLException e) {
	            Log.e("SQLException", e.toString());
	            e.printStackTrace();
	        }
	    }
	    
	    @Override
	    public void handleAction(Message msg) {
	    	
	    }

		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (null != dataHelper) {
				// Release and close run only if the helper was obtained, and clearing the field
				// keeps a second call from closing it again.
				OpenHelperManager.releaseHelper();
				dataHelper.close();
				dataHelper = null;
			}
		}

		@Override
		public void handleJsonParseException() {}

}
