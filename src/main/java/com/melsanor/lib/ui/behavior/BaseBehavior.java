/*
 * Holds the Handler and resource helpers that a screen's behaviors share. Each Message sent
 * through it is handled on the Handler's thread: HttpUtil.errorHandle() runs first, then
 * handleAction offers the message to the activity's common handler and passes it to the activity's
 * own handler only if the common one returns false.
 */
package com.melsanor.lib.ui.behavior;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melsanor.lib.ui.IWXActivity;
import com.melsanor.lib.util.HttpUtil;

public class BaseBehavior implements IBaseBehavior { 
	private Handler handler;
	private IWXActivity activity;
	private static int what = 1000;

	public BaseBehavior(IWXActivity activity){
		this.activity = activity;
		// The no-argument Handler binds to the Looper of the thread that builds it, so this object
		// must be built on a thread with a Looper. All messages are handled on that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				HttpUtil.errorHandle();
				handleAction(msg);
			} 
		};
	}
	
	/*可以在IWXActivity中复写handlerCommonAction，用来处理相同的消息*/
	public void handleAction(Message msg){
		if(!activity.handleCommonAction(msg)){
			activity.handleAction(msg);
		}
	}

	@Override
	public void finalize(){
		handler = null;
	}
	
	@Override
	public void startShowBusy(){}
	
	@Override
	public void stopShowBusy(){}
	
	@Override
	public String[] getStringArray(int id){
		return activity.getActivity().getResources().getStringArray(id);
	}
	
	@Override
	public String getStringById(int id){
		return activity.getActivity().getResources().getString(id);
	}
	
	@Override
	public void showErrorInfo(String errorinfo){
		Toast.makeText(activity.getActivity(), errorinfo, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void sendEmptyMessage(int last){
		handler.sendEmptyMessage(last);
	}
	
	@Override
	public void sendMessage(Message msg){
		handler.sendMessage(msg);
	}
	
	@Override
	public Handler getHandler(){
		return handler;
	}
	
	@Override
	public int nextWhat(){
		// Returns the static counter and then increments it, so codes are unique across all
		// instances: the first call in the process gives 1000 and the next gives 1001.
		return what++;
	}
}
