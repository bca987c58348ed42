/*
 * Checks a server for a newer app build and installs it. check downloads the version XML into the
 * work directory on a background thread and posts 101 or 102 to the handler. On 101 the handler
 * calls cheakVersion, which compares the server versionCode for this customer with the local one.
 * If the server build is newer, showUpgradeDialog offers the download, and downloadApk fetches the
 * APK with a progress dialog and then calls openProcedureFile to open the package installer.
 * mApkName is shared state: cheakVersion prefixes it with the server versionName, and
 * openProcedureFile resets it.
 */
package cn.solnoro.android.api.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * 应用更新助手
 * 
 */
public class UpdateApkHelper {

	private String mUrl_versionXml;
	private String mUrl_apk;
	/**
	 * Temporary name for the downloaded version file, which is deleted after each check.
	 */
	private String mXmlName = "version.xml";
	private String mApkName;
	/**
	 * Keeps the constructor's APK name so that mApkName can be rebuilt or restored after a prefix
	 * is added.
	 */
	private String mApkNameBak;
	private int mApkVersionOnLocal;
	private String mWorkDir;
	private String mCustomerId;
	private Context mContext;
	private boolean mshowNoUpdateToast;
	private AlertDialog mAlertDialog;
	
	public UpdateApkHelper(String versionXmlUrl, String apkUrl, String workDir, String apkName, int apkVersionOnLocal,String customerId) {
		mUrl_versionXml = versionXmlUrl;
		mUrl_apk = apkUrl;
		mWorkDir = workDir;
		mApkName = apkName;
		mApkNameBak = apkName;
		mApkVersionOnLocal = apkVersionOnLocal;	
		mCustomerId = customerId;
		
		// Replaces the raw directory name with its absolute path under external storage, or with
		// an empty string when storage is not mounted.
		mWorkDir = createWorkDir(workDir);
	}
	/**
	 * The checking dialog and the toasts appear only when showNoUpdateToast is true, so a silent
	 * check reports nothing unless an update exists.
	 */
	public void check(Context context,boolean showNoUpdateToast) {		
		mContext = context;
		mshowNoUpdateToast = showNoUpdateToast;
		
		// 需要提示时，弹出检测中的提示窗
		if (showNoUpdateToast) {
			mAlertDialog = new AlertDialog.Builder(context).create();
			mAlertDialog.setTitle("正在检测更新，请稍候…");		 
			mAlertDialog.show();
		}

		// The XML is saved to the work directory, where cheakVersion reads it and then deletes it.
		final File tempFile = new File(getFilePath(mXmlName));
		new Thread() {
			public void run() {
				if (downFile(mUrl_versionXml, tempFile, null)) {
					handler.sendEmptyMessage(101);
				} else {
					handler.sendEmptyMessage(102);
				}
			}
		}.start();
	}

	/**
	 * Created when the field is initialised, so it runs on the looper of the thread that
	 * constructs this helper; the download thread posts to it to get back onto that thread for
	 * dialogs and toasts.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			// The checking dialog is closed for both outcomes before the result is shown.
			if (mAlertDialog!=null&&mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}			
			
			switch (msg.what) {
			// 版本文件下载成功，检查是否需要升级
			case 101:
				if (cheakVersion()) {
					showUpgradeDialog();
				}else {
					if (mshowNoUpdateToast) {
						Toast.makeText(mContext, "已是最新版本，无需更新", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 102:
				if (mshowNoUpdateToast) {
					Toast.makeText(mContext, "无法连接版本服务器", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/** 检查应用是否有新版本 */
	public boolean cheakVersion() {
		boolean isNeedUpdate = false;// 是否需要升级
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(getFilePath(mXmlName));
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(fileInputStream, "UTF-8");
			int event = xmlPullParser.getEventType();
			int versionCodeOnServer = 0;
			boolean isTargetCustomer = false;
			String versionCodeText = null;
			String versionNameText = null;
			String customerIdOnXml = null;
			
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("version".equals(xmlPullParser.getName())) {
						// Only the first attribute is read, whatever its name; a later version tag
						// for another customer switches matching off again, so only tags that
						// follow a matching version tag count.
						customerIdOnXml = xmlPullParser.getAttributeValue(0);
						if (!mCustomerId.equals(customerIdOnXml)) {
							isTargetCustomer = false;
						}else {
							isTargetCustomer = true;
						}
					}
					if (isTargetCustomer) {
						if ("appName".equals(xmlPullParser.getName())) {
						}
						if ("versionCode".equals(xmlPullParser.getName())) {
							versionCodeText = xmlPullParser.nextText();
							// A non-numeric code throws, which skips the comparison so the method
							// returns false; if several matching codes appear, the last one wins.
							versionCodeOnServer = Integer.parseInt(versionCodeText);
						}
						if ("versionName".equals(xmlPullParser.getName())) {
							versionNameText = xmlPullParser.nextText();
							// For example, versionName 1.2 with base name app.apk gives
							// 1.2-app.apk, the file the APK is later saved to and installed from.
							mApkName = versionNameText + "-" + mApkNameBak;
						}
					}					
					break;
				}
				event = xmlPullParser.next();
			}
			if (versionCodeOnServer > mApkVersionOnLocal) {
				isNeedUpdate = true;
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when parsing fails, so every check starts without a stale version file.
			File f = new File(getFilePath(mXmlName));
			if (f.exists())	f.delete();
		}
		return isNeedUpdate;
	}

	public void showUpgradeDialog() {
		new AlertDialog.Builder(mContext)
		.setTitle("提示")
		.setMessage("发现新版本,是否升级？")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				// mApkName here is the versioned name that cheakVersion built.
				File file = new File(getFilePath(mApkName));
				downloadApk(mContext, file);
			}
		})
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		}).create().show();
	}

	private void downloadApk(final Context context, final File file) {
		//设置此AlertDialog的提示布局
		LinearLayout layout = new LinearLayout(mContext);
		final TextView dowloadedText = new TextView(mContext);
		dowloadedText.setTextSize(16);
		dowloadedText.setGravity(Gravity.CENTER);				
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 20, 10, 10);			
		layout.addView(dowloadedText,lp);
		
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCancelable(false);
		alertDialog.setView(layout);
		alertDialog.show();
	
		new Thread() {					
			public void run() {
				try {
					// context is cast to Activity for UI updates, so it must be an Activity.
					boolean isSuccess = downFile(mUrl_apk, file,new DowloadedProgress(){
						public void OnProgress(final long downloadedSize,final long totalSize) {						
							((Activity)context).runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									// Example: 32768 bytes of 65536 gives a fraction of 0.5, shown
									// as 50%.
									double fraction = downloadedSize * 1.0 / totalSize * 1.0;
									int percent = (int) (100 * fraction);
									dowloadedText.setText("下载进度 "+percent +"%");
								}
							});							
						}});
					alertDialog.dismiss();
					// The installer is launched on the UI thread only when downFile returned true.
					if (isSuccess) {
						((Activity)context).runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								openProcedureFile(context);							
							}
						});					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 下载文件
	 * */
	private boolean downFile(String urlPath,File file,DowloadedProgress progressHandler) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		int apkLength = 0;// apk总长度	
		try {
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			// Both limits are 3000 ms; a timeout throws, and the method then returns false.
			conn.setConnectTimeout(3000);//连接超时时间
			conn.setReadTimeout(3000);//读操作超时时时间
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// The content length is -1 when the server sends none; the value is passed as it
				// is to the progress callback.
				apkLength = conn.getContentLength();
								
				// 文件已存在则删除再创建：总是重新下载，不沿用未经校验的已有文件
				if (file.exists()) {
					file.delete();
					file.createNewFile();
				}else {
					file.createNewFile();
				}

				inputStream = conn.getInputStream();
				fileOutputStream = new FileOutputStream(file);
				bufferedInputStream = new BufferedInputStream(inputStream);
				byte[] buffer = new byte[64 * 1024]; // 每次读取64K
				int totalRead = 0;
				int readed = 0;
					
				while ((readed = bufferedInputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, readed);
					totalRead += readed;
					if (progressHandler!=null) {
						 // Reports the running total after each chunk, not the size of that chunk.
						 progressHandler.OnProgress( totalRead, apkLength);	
					}
				}
				// The finally block still runs; if a close throws there, its return false replaces
				// this true.
				return true;// 重新下载了
			}
			// 请求失败时删除已有文件
			if (file != null && file.exists()) {file.delete();}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
				if (inputStream != null) {	
					inputStream.close();
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public void openProcedureFile(Context context) {
		try {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(new File(getFilePath(mApkName))),
														"application/vnd.android.package-archive");
			context.startActivity(installIntent);
			// Restores the base name once the installer has started; if startActivity throws, the
			// prefixed name stays.
			mApkName = mApkNameBak;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 创建工作目录 */
	private String createWorkDir(String workDirName) {
		String path = "";
		// When storage is not mounted, path stays empty, so getFilePath("version.xml") then gives
		// "/version.xml".
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().toString();
			path = path + File.separator + workDirName;
			File workDir = new File(path);
			if (!workDir.exists()) workDir.mkdirs();
		}
		return path;
	}

	private String getFilePath(String fileName) {
		// Example: work dir /sdcard/myapp and app.apk give /sdcard/myapp/app.apk.
		return mWorkDir + File.separator + fileName;
	}

	/** 下载进度监听器 */
	public interface DowloadedProgress {
		/**
		 * downloadedSize is the cumulative number of bytes so far and totalSize is the server's
		 * content length; this is called on the download thread.
		 */
		public void OnProgress(long downloadedSize, long totalSize);
	}
}
