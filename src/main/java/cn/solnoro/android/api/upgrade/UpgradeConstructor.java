/*
 * Checks a server for a newer app version, downloads the APK and hands it to the system installer.
 * check and uploadLog each send a GET to url plus a query from bodyBuilder on an AsyncTask worker.
 * They parse the reply with Gson into an UpgradeDataEntity and pass it, or null, to the
 * UpgradeResult callback on the main thread. All fields are static, so the last constructed
 * instance sets them for every caller and for the static downApk and openProcedureFile. A check
 * that parses data must run first, because it stores serverVersion, which names the folder the APK
 * is saved in and opened from.
 */
package cn.solnoro.android.api.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import cn.solnoro.android.api.builder.UpgradeBodyBuilderByJson;
import cn.solnoro.android.api.http.HttpUtilApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeConstructor implements Upgrade {
	  /**
	   *当前版本号
	   */
	   private static  String localVersion;  
	   /**
	    * 服务器版本号
	    */
	   private static  String serverVersion; 
	   /**
	    * 下载路径
	    */
	    private static  String downloadUrl;  
	    /**
	     * 服务器地址
	     */
	    private static  String url;  
	    /**
	     * 安装包存放工作目录
	     */
	    private static String workDir;
	    /**
	     * apk 文件名
	     */
	    private static String apkName;
	    /**
	     * 升级检测信息生成器
	     */
	    private static UpgradeBodyBuilderByJson bodyBuilder;
	/**
	 *
	 * 升级构造
	 * @param localVersion 本地版本
	 * @param workdir    安装包下载工作目录
	 * @param apkName    安装包名称
	 * @param bodyBuilder  升级检测json字符串生成器
	 * @param url  服务地址	 
	 */
	 public UpgradeConstructor(String  localVersion,  String workdir,  String apkName,  UpgradeBodyBuilderByJson  bodyBuilder,String url){
		 // Assigning through this writes the static fields and replaces the values set by any
		 // earlier instance.
		 this.localVersion=localVersion;
		 this.workDir=workdir;
		 this.apkName=apkName;
		 this.bodyBuilder=bodyBuilder;
		 this.url=url;
	 } 
	@Override
	public void check(final UpgradeResult upgradeResult) {
		// doInBackground runs the blocking HTTP call off the main thread, and onPostExecute then
		// delivers the result on the main thread, so the callback may touch views.
		new AsyncTask<Void, Void, UpgradeDataEntity>() {

			@Override
			protected UpgradeDataEntity doInBackground(Void... params) {
				return getUpgradeEntity();
			}

			@Override
			protected void onPostExecute(UpgradeDataEntity result) {
				System.out.println(result+"=============|||||===========");
				upgradeResult.onUpgrade(result);
			}

		}.execute();

	}

	/**
	 * 服务端版本检测
	 * 
	 * @return
	 */
	private UpgradeDataEntity getUpgradeEntity() {
		// Stays null when the reply is null, blank or fails to parse, and in that case the caller
		// gets null.
		UpgradeDataEntity baseEntity = null;
		String body = bodyBuilder.checkAppVersion(this.localVersion);
		String result = HttpUtilApi.callApiGet(url + body);
		if (result != null) {
			try {
				if (!result.trim().equals("")) {
					
					System.out.println("<<<<<<<<<<<<<<<<" + result);
					Gson gson = new Gson();
					baseEntity = gson.fromJson(result,
							new TypeToken<UpgradeDataEntity>() {
							}.getType());
					 // If the reply has no data object this throws and the catch swallows it. The
					 // parsed entity is still returned, while serverVersion and downloadUrl keep
					 // their old values.
					 serverVersion=baseEntity.getData().getVersionNoUpdate();
					 downloadUrl=baseEntity.getData().getDownloadURL();
					System.out.println("<<<<<<<<<<<<<<<<<<<<gson:"
							+ baseEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseEntity;
	}

	/**
	 * 根据传入的路径字符串返回file对象，父文件夹不存在则创建
	 * 
	 * @param filepath
	 * @return
	 */
	private static File getFileByPath(String filepath) {
		File file = new File(filepath);
		// getParentFile must not be null here, so filepath needs a directory part; getFilePath
		// always supplies one.
		if (!file.getParentFile().exists()) {
			// 如果父文件夹不存在，则创建父文件夹
			file.getParentFile().mkdirs();
		}
		return file;
	}

	private static String getFilePath() {		 
		// Example: workDir /sdcard/app, serverVersion 2.1 and apkName app.apk give
		// /sdcard/app/2.1/app.apk, the path both downApk and openProcedureFile use.
		return   workDir+ File.separator+serverVersion+File.separator+apkName;
	}

	/**
	 * @param upgradeUrl
	 *            传递进来的下载apk连接
	 * @param progressHandler
	 *            下载进度监听
	 * @return false: 文件下载失败 true：文件成功下载
	 * @throws Exception
	 */
	public static boolean downApk(String upgradeUrl, DowloadedProgress progressHandler)
			throws Exception {
		if (upgradeUrl == null || upgradeUrl.length() == 0) {
			return false;
		}
		File file = null;
		HttpURLConnection conn;
		try {			
			// The path is built before the response code is read, so a non-200 reply or a connect
			// error can remove any file already at that path.
			file = getFileByPath(getFilePath());
			URL url = new URL(upgradeUrl);
			conn = (HttpURLConnection) url.openConnection();
			// 5 * 1000 gives 5000 ms for connecting and the same for each read.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (file != null)
					if (file.exists()) {
						try {
							file.delete();
						} catch (Exception e) {
						}
					}
				return false;
			}
		} catch (Exception e) {
			// 连接失败时删除已存在的文件
			if (file != null && file.exists()) {
				try {
					file.delete();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			return false;
		}
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		BufferedInputStream bis = null;
		try {
			// May be -1 when the server sends no length, and it is passed to the progress callback
			// unchanged.
			int apkLength = conn.getContentLength();
			// 已有的文件未经校验，不当作下载完成，删除后重新下载
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			} else {
				file.getParentFile();
				file.createNewFile();
			}
			inputStream = conn.getInputStream();
			fileOutputStream = new FileOutputStream(file);

			bis = new BufferedInputStream(inputStream);
			// Reads in chunks of up to 65536 bytes.
			byte[] buffer = new byte[1024 * 64];
			int length;
			int total = 0;

			while ((length = bis.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, length);
				// Running byte count, reported after every chunk, e.g. 65536, then 131072, against
				// apkLength.
				total += length;
				if (progressHandler != null)
					progressHandler.OnProgress(total, apkLength);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// A return inside finally overrides the try's result, so a failing close turns a
			// finished download into false.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ee) {
				return false;
			}

		}
	}
 
	public static void openProcedureFile( Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the same path downApk wrote to, so serverVersion must not change between the two
		// calls.
		intent.setDataAndType(Uri.parse("file://"+getFilePath()), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 用于下载文件监听下载进度
	 * 
	 */
	public interface DowloadedProgress {
		public void OnProgress(long downloadedSize, long totalSize);
	}

	/**
	 * 上传升级日志
	 * 
	 * @param upgradeResult
	 *            回调
	 * @param version
	 *            当前版本号
	 * @param userId
	 *            当前用户id
	 * @param downloadUrl
	 *            当前检测下载的下载路径
	 */
	public void uploadLog(final UpgradeResult upgradeResult, final String version, final String userId, final String downloadUrl) {
		// Same AsyncTask pattern as check, with the upload request sent in the background.
		new AsyncTask<Void, Void, UpgradeDataEntity>() {

			@Override
			protected UpgradeDataEntity doInBackground(Void... params) {
				return uploadUpdateLog(version, userId, downloadUrl);
			}

			@Override
			protected void onPostExecute(UpgradeDataEntity result) {
				upgradeResult.onUpgrade(result);
			}

		}.execute();
	}

	/**
	 * 服务端上传应用升级信息
	 * 
	 * @param version
	 *            当前版本号
	 * @param userId
	 *            当前用户id
	 * @param downloadUrl
	 *            当前检测下载的下载路径
	 * @return
	 */
	private UpgradeDataEntity uploadUpdateLog(String version, String userId, String downloadUrl) {

		String body = bodyBuilder.uploadUpdateLog(version,userId,downloadUrl);
		// Unlike getUpgradeEntity, this parse leaves the static version and download fields
		// untouched.
		String result = HttpUtilApi.callApiGet(this.url + body);
		UpgradeDataEntity baseEntity = null;
		if (result != null) {
			try {
				if (!result.trim().equals("")) {
					Gson gson = new Gson();
					baseEntity = gson.fromJson(result,
							new TypeToken<UpgradeDataEntity>() {	}.getType());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baseEntity;
	}
}
