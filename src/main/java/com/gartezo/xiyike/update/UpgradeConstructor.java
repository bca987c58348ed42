/*
 * Drives the update flow. check asks the server for the newest version on a background AsyncTask,
 * downApk writes the APK under a versioned path, and openProcedureFile hands that file to the
 * system installer. All settings live in static fields, so every instance and static method sees
 * the values from the latest constructor call. The path depends on serverVersion, which only a
 * successful check sets, so check must finish before downApk or openProcedureFile is used.
 */
package com.gartezo.xiyike.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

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

	private static UpgradeBodyBuilderByJson bodyBuilder;
	private static String downloadUrl;
	private static String url;
	private static String localVersion;
	private static String serverVersion;
	private static String workDir;
	private static String apkName;

	/**
	 * Overwrites the shared static configuration. serverUrl is the base that each builder query
	 * string is appended to.
	 */
	public UpgradeConstructor(String localVersion, String workDir, String apkName, UpgradeBodyBuilderByJson builder, String serverUrl) {
		UpgradeConstructor.localVersion = localVersion;
		UpgradeConstructor.workDir = workDir;
		UpgradeConstructor.apkName = apkName;
		UpgradeConstructor.bodyBuilder = builder;
		UpgradeConstructor.url = serverUrl;
	}

	/**
	 * The server call runs in doInBackground. Its result, null on failure, reaches upgradeResult
	 * on the UI thread through onPostExecute.
	 */
	public void check(final UpgradeResult upgradeResult) {
		new AsyncTask<Void, Void, UpgradeDataEntity>() {

			@Override
			protected UpgradeDataEntity doInBackground(Void... params) {
				return getUpgradeEntity();
			}

			@Override
			protected void onPostExecute(UpgradeDataEntity result) {
				System.out.println(result + "=============|||||===========");
				upgradeResult.onUpgrade(result);
			}

		}.execute();
	}

	private UpgradeDataEntity getUpgradeEntity() {
		UpgradeDataEntity baseEntity = null;
		String body = bodyBuilder.checkAppVersion(localVersion);
		String result = HttpUtilApi.callApiGet(url + body);
		try {
			if (result != null) {
				if (!result.trim().equals("")) {
					System.out.println("<<<<<<<<<<<<<<<<" + result);
					Gson gson = new Gson();
					baseEntity = gson.fromJson(result,new TypeToken<UpgradeDataEntity>() {}.getType());
					// serverVersion is cached here for getFilePath, which names the download
					// directory after it. An empty reply leaves the previous value in place.
					UpgradeConstructor.serverVersion = baseEntity.getData().getVersionNoUpdate();
					UpgradeConstructor.downloadUrl = baseEntity.getData().getDownloadURL();
					System.out.println("<<<<<<<<<<<<<<<<<<<<gson:" + baseEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return baseEntity;
	}

	/***
	 * 获得本地apk路径,并创建目录
	 * 
	 * @param path
	 *            路径
	 * @return File
	 */
	private static File getFileByPath(final String path) {
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	/***
	 * 获得apk保存路径
	 * 
	 * @return
	 */
	private static String getFilePath() {
		// For example, workDir "/sdcard/app", serverVersion "2.1" and apkName "a.apk" give
		// "/sdcard/app/2.1/a.apk".
		return workDir + File.separator  + serverVersion + File.separator + apkName;
	}

	/***
	 * 下载apk文件
	 * 
	 * @param apkUrl
	 *            apk下载路径
	 * @param callBack
	 *            下载回调接口
	 * @return
	 * @throws Exception
	 */
	public static boolean downApk(String apkUrl, UpgradeConstructor.DowloadedProgress callBack) throws Exception {
		// Returns false for a null or empty URL, a non-200 response, any exception, or an error
		// while closing the streams. Only a fully copied stream returns true.
		if (apkUrl == null || apkUrl.length() == 0) {
			return false;
		}
		File file = null;
		try {
			file = getFileByPath(getFilePath());
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = null;
				FileOutputStream fos = null;
				BufferedInputStream bis = null;
				try {
					int apkLength = conn.getContentLength();
					// an existing file is not verified: download again
					if (file.exists()) {
						file.delete();
						file.createNewFile();
					} else {
						file.getParentFile();
						file.createNewFile();
					}
					is = conn.getInputStream();
					fos = new FileOutputStream(file);
					bis = new BufferedInputStream(is);
					byte[] buf = new byte[65536];
					int count = 0;
					int len = -1;
					// Each read of up to 64 KB is written at once, and the running total is
					// reported with the server's content length on the downloading thread.
					while ((len=bis.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						if (callBack != null) {
							callBack.OnProgress(count, apkLength);
						}
					}
					return true;
				} catch (Exception e) {
					return false;
				} finally {
					// A return inside this finally block overrides the return true above, so a
					// failure while closing makes the whole download report false.
					try {
						if (fos != null) {
							fos.close();
						}
						if (bis != null) {
							bis.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						return false;
					}
				}
			} else {
				if ((file != null) && file.exists()) {
					file.delete();
				}
				return false;
			}
		} catch (Exception e) {
			// Deletes the partly written file, then falls through to the final false.
			if ((file != null) && file.exists()) {
				try {
					file.delete();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 打开下载的安装包
	 * 
	 * @param context
	 */
	public static void openProcedureFile(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + getFilePath()), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 下载更新的进度回调函数
	 */
	public interface DowloadedProgress {
		/**
		 * Called from the downloading thread, so implementations must move any UI work to the main
		 * thread.
		 */
		public void OnProgress(long count, long apkLenght);
	}

	public static void uploadLog(final UpgradeResult upgradeResult, final String version, final String userId, final String downloadUrl) {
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
	 * Sends the same kind of request and parsing as getUpgradeEntity but stores nothing in the
	 * shared fields. Returns null on an empty reply or a parse failure.
	 */
	private static UpgradeDataEntity uploadUpdateLog(String version, String userId, String downloadURL) {
		UpgradeDataEntity baseEntity = null;
		String body = bodyBuilder.uploadUpdateLog(version, userId, downloadURL);
		String result = HttpUtilApi.callApiGet(url + body);
		try {
			if (result != null) {
				if (!result.trim().equals("")) {
					Gson gson = new Gson();
					baseEntity = gson.fromJson(result, new TypeToken<UpgradeDataEntity>() {}.getType());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return baseEntity;
	}

}
