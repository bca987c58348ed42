/*
 * Runs HTTP requests on worker threads and returns each result as a Message to the Handler
 * borrowed from the base behavior, so replies reach the activity's handleAction on that Handler's
 * thread. Each start method checks connectivity first. With no network, it posts an empty message
 * at once, shows the activity's default page and returns false. Otherwise it starts one thread and
 * returns true, which means only that the request was launched. The caller's which code becomes
 * msg.what, and msg.obj holds the String, byte array or Boolean result.
 */
package com.melsanor.lib.ui.behavior;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melsanor.lib.ui.IWXActivity;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.HttpUtil;

import org.apache.http.entity.mime.MultipartEntity;

public class NetBehavior implements INetBehavior {
	private IWXActivity iwxActivity;
	private Handler handler;
	
	public NetBehavior(IWXActivity activity){
		iwxActivity = activity;
		// getBaseBehavior() must already return a behavior when this object is built. Every worker
		// posts to this shared handler.
		handler = iwxActivity.getBaseBehavior().getHandler();
	}
	
	/**
	 * 获取一个文件，将其保存到指定的文件目录
	 */
	@Override
	public boolean startDownloadFile(String url, int which, String filePath){
		boolean flag = true;
		Log.e("test", "download url--->" + url);
		if(!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())){
			handler.sendEmptyMessage(which);
			iwxActivity.showDefaultPage();/*显示一个默认页面*/
			flag = false;
		}else{
			DownloadThread downloadThread = new DownloadThread(url, handler, which, filePath);
			downloadThread.start();
		}
		return flag;
	}
	
	/**
	 * 通过GET方式，用字符串方式获取数据
	 */
	@Override
	public boolean startGet4String(String url, int which){
		boolean flag = true;
		Log.e("test", "get url--->" + url);
		// Unlike the other start methods, the no-network message here uses the fixed code 7, not
		// which, so a handler has to watch for 7 to see this case.
		if(!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())){
			/*无网络连接*/
			handler.sendEmptyMessage(7);
			iwxActivity.showDefaultPage();/*显示一个默认页面*/
			flag = false;
		}else{
			NetByGetThread netThread = new NetByGetThread(url, handler, which, NetByGetThread.RESPONSE_TYPE_STRING);
			netThread.start();
		}
		return flag;
	}
	
	
	/**
	 * 通过GET方式，用字节流方式获取数据
	 */
	@Override
	public boolean startGet4Byte(String url, int which){
		boolean flag = true;
		Log.e("test", "get url--->" + url);
		if(!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())){
			handler.sendEmptyMessage(which);
			iwxActivity.showDefaultPage();/*显示一个默认页面*/
			flag = false;
		}else{
			// msg.obj is the byte array from getByteByGet, forwarded with no empty check.
			NetByGetThread netThread = new NetByGetThread(url, handler, which, NetByGetThread.RESPONSE_TYPE_BYTE);
			netThread.start();
		}
		return flag;
	}
	
	/**
	 * 通过POST方式，用String方式返回结果
	 */
	@Override
	public boolean startPost4String(String url, int which, MultipartEntity entity){
		boolean flag = true;
		if(!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())){
			handler.sendEmptyMessage(which);
			iwxActivity.showDefaultPage();/*显示一个默认页面*/
			flag = false;
		}else{
			// The reply string from the multipart POST is sent as is, with no empty check, unlike
			// the GET string path.
			NetByPostThread netThread = new NetByPostThread(url, handler, which, entity);
			netThread.start();
		}
		return flag;
	}
	
	/**
	 * 通过POST方式，用String方式返回结果，传送的是jsonobject数据
	 */
	@Override
	public boolean startPost4JsonString(String url, int which, String body){
		boolean flag = true;
		if(!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())){
			handler.sendEmptyMessage(which);
			iwxActivity.showDefaultPage();/*显示一个默认页面*/
			flag = false;
		}else{
			NetByPostJsonThread netThread = new NetByPostJsonThread(url, handler, which, body);
			netThread.start();
		}
		return flag;
	}
	
	/**
	 * 通过POST方式，用String方式返回结果，传送的是字符串
	 */
	@Override
	public boolean startPost4StringSpecial(String url, int which, String param){
		boolean flag = true;
		if(!CommonUtils.isNetworkAvailable(iwxActivity.getActivity())){
			handler.sendEmptyMessage(which);
			iwxActivity.showDefaultPage();/*显示一个默认页面*/
			flag = false;
		}else{
			NetByPostStringThread netThread = new NetByPostStringThread(url, handler, which, param);
			netThread.start();
		}
		return flag;
	}
	
	/*新建线程，通过GET方式请求数据*/
	private class NetByGetThread extends Thread{
		/**
		 * These values select the branch in run(). Any other value makes run() end without sending
		 * a message, because the switch has no default.
		 */
		public static final int RESPONSE_TYPE_STRING = 1;
		public static final int RESPONSE_TYPE_BYTE = 2;
		
		private Handler handler;
		private String url;
		private int what;
		private int responseType;
		

		/**
		 * This is a field so the Runnable posted in the string branch can reach it after run() has
		 * moved on.
		 */
		Message msg;

		
		public NetByGetThread(String url, Handler handler, int what, int responseType){
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.responseType = responseType;
		}
		
		@Override
		public void run(){
			switch(responseType){
				case RESPONSE_TYPE_STRING:{
					final String result = HttpUtil.getStringByGet(url);
					msg = null;
					msg = new Message();
					msg.what = what;
					msg.obj = result;
					
					if(handler != null){
					 /*空结果按超时处理*/
					 Runnable r = new Runnable() {   
					        @Override  
					        public void run() {   
					        	// Only an exact empty string is replaced by a bare message with
					        	// what 1 and no obj, so the caller's which code never arrives for
					        	// it. Any other result goes out as msg.
					        	if("".equals(result)){
									handler.obtainMessage(1).sendToTarget();
								}else{
									handler.sendMessage(msg);
								}
					        } 
					 }; 
					
					 // postAtTime takes an absolute SystemClock.uptimeMillis time, so 60*1000
					 // means 60000 ms after boot, not a delay from now. On a device that has been
					 // up longer than that, the Runnable runs as soon as the queue reaches it.
					 handler.postAtTime(r, 60*1000);
					}
					break;
				}
				case RESPONSE_TYPE_BYTE:{
					byte data[] = HttpUtil.getByteByGet(url);
					msg = new Message();
					msg.what = what;
					msg.obj = data;
					
					if(handler != null){
						handler.sendMessage(msg);
					}
					break;
				}
			}
		}//end of run
	}
	
	/*新建线程，通过Post方式请求数据*/
	private class NetByPostThread extends Thread{
		private Handler handler;
		private MultipartEntity entity;
		private String url;
		private int what;

		
		public NetByPostThread(String url, Handler handler, int what, MultipartEntity entity){
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.entity = entity;
		}
		
		@Override
		public void run(){
			// The POST reply is forwarded without any empty-string check.
			final String result = HttpUtil.getStringByPost(url, entity);
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			if(handler != null){
				handler.sendMessage(msg);
			}
		}//end of run
	}
	
	/*新建线程，通过Post方式请求数据,body是json格式的*/
	private class NetByPostJsonThread extends Thread{
		private Handler handler;
		private String body;
		private String url;
		private int what;

		
		public NetByPostJsonThread(String url, Handler handler, int what, String body){
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.body = body;
		}
		
		@Override
		public void run(){
			final String result = HttpUtil.getStringByJsonPost(url, body);
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			if(handler != null){
				handler.sendMessage(msg);
			}
		}//end of run
	}
	
	/*新建线程，通过Post方式请求数据,param是字符串格式*/
	private class NetByPostStringThread extends Thread{
		private Handler handler;
		private String param;
		private String url;
		private int what;

		
		public NetByPostStringThread(String url, Handler handler, int what, String body){
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.param = body;
		}
		
		@Override
		public void run(){
			// The param string goes to getStringByStringPost unchanged.
			final String result = HttpUtil.getStringByStringPost(url, param);
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			if(handler != null){
				handler.sendMessage(msg);
			}
		}//end of run
	}
	
	/**
	 * Writes the response at url into filePath and reports success or failure under the caller's
	 * code.
	 */
	private class DownloadThread extends Thread{
		private Handler handler;
		private String url;
		private String filePath;
		private int what;
		
		public DownloadThread(String url, Handler handler, int what, String filePath){
			this.url = url;
			this.handler = handler;
			this.what = what;
			this.filePath = filePath;
		}
		
		@Override
		public void run(){
			final boolean flag = HttpUtil.download2FileByGet(url, filePath);
			Message msg = new Message();
			msg.what = what;
			// The result is autoboxed, so handlers read msg.obj as a Boolean holding whatever
			// download2FileByGet returned.
			msg.obj = flag;

			if(handler != null){
				handler.sendMessage(msg);
			}
		}
	}
}
