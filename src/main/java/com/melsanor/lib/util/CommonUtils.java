/*
 * Static helpers with no shared state: bitmap scaling and rotation through a Matrix passed to
 * Bitmap.createBitmap, installed version lookup, screen size and a coarse size level, connectivity
 * and location-provider checks, opening a buffered file stream, and PNG encoding. Failures mostly
 * come back as sentinel results (null, -1, false) rather than exceptions.
 */
package com.melsanor.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Display;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CommonUtils {

	/**
	 * 检查sdcard
	 */
	public static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	  /**
	   * Fits the image inside widthMax by heightMax and keeps its aspect ratio. For example,
	   * 800x600 into 400x400 gives scaleX 0.5 and scaleY 0.667; the smaller, 0.5, yields 400x300.
	   * It never enlarges, since reaching the scaling step means at least one factor is at most 1.
	   */
	  public static Bitmap ImageScale( Bitmap srcImage , int widthMax , int heightMax )
	    {
	        float    scaleX = 0 ;
	        float    scaleY = 0 ;
	        float    scale = 0 ;
	        Bitmap    toImage = null ;

	        if( srcImage == null )
	            return null ;

	        int     widthSrc = srcImage.getWidth() ;
	        int     heightSrc = srcImage.getHeight() ;
	        
	        // Both sides must be strictly smaller to skip scaling; an image exactly at the limit
	        // is still copied at scale 1.
	        if( widthSrc < widthMax && heightSrc < heightMax )
	            return srcImage ;
	        
	        //计算任务图尺寸
	        scaleX = (float)widthMax / (float)widthSrc ;
	        scaleY = (float)heightMax / (float)heightSrc ;
	        
	        //取相对比率较小者计算，并保持原图尺寸比例
	        if( scaleX > scaleY)
	            scale = scaleY ;
	        else
	            scale = scaleX ;

	        Matrix    m = new Matrix() ;
	        m.postScale( scale , scale ) ;
	         
	        //利用matrix参数，创建新任务图
	        toImage = Bitmap.createBitmap( srcImage , 0 , 0 , widthSrc , heightSrc , m , true ) ;
	        return toImage ;
	    }
	  
	  
	    /**
	     * Same fit as the method above, with a rotation of angleRotate degrees applied after the
	     * scale. Images already small enough are only rotated, and with angle 0 the source object
	     * itself is returned.
	     */
	    public static Bitmap ImageScale( Bitmap srcImage , int widthMax , int heightMax ,float angleRotate )
	    {
	        float    scaleX = 0 ;
	        float    scaleY = 0 ;
	        float    scale = 0 ;
	        Bitmap    toImage = null ;

	        if( srcImage == null )
	            return null ;

	        int     widthSrc = srcImage.getWidth() ;
	        int     heightSrc = srcImage.getHeight() ;
	        
	        if( widthSrc < widthMax && heightSrc < heightMax )
	            return angleRotate == 0 ? srcImage : ImageRotate( srcImage , angleRotate ) ;
	        
	        //计算任务图尺寸
	        scaleX = (float)widthMax / (float)widthSrc ;
	        scaleY = (float)heightMax / (float)heightSrc ;
	        
	        //取相对比率较小者计算，并保持原图尺寸比例
	        if( scaleX > scaleY)
	            scale = scaleY ;
	        else
	            scale = scaleX ;

	        Matrix    m = new Matrix() ;
	        m.postScale( scale , scale ) ;
	        if(angleRotate != 0)
	        	m.postRotate(angleRotate);
	         
	        //利用matrix参数，创建新任务图
	        toImage = Bitmap.createBitmap( srcImage , 0 , 0 , widthSrc , heightSrc , m , true ) ;
	        return toImage ;
	    }
	    
	    /**
	     * Rotates by angle degrees. createBitmap sizes the result to the rotated bounds, so 90
	     * degrees turns 200x100 into 100x200. A null source gives null.
	     */
	    public static Bitmap ImageRotate( Bitmap srcImage , float angle ){
	    	Bitmap    toImage = null ;
	    	if( srcImage != null ){
	    		int widthSrc = srcImage.getWidth() ;
	    		int heightSrc = srcImage.getHeight() ;
	    		Matrix    m = new Matrix() ;
	    		m.postRotate(angle);
		    	toImage = Bitmap.createBitmap( srcImage , 0 , 0 , widthSrc , heightSrc , m , true ) ;
	    	}
	    	
	    	return toImage;
	    }

	/**
	 * 获取当前版本号
	 * 
	 * @param context
	 *            当前上下文对象
	 * @param AppPackageName
	 *            要获取的应用包名称
	 * @return 如果正确获取版本号返回版本号，否则返回-1
	 */
	public static int getCurrentVersionCode(Context context,
			String AppPackageName) {
		// Stays -1 when no package with that name is installed.
		int version = -1;
		try {
			version = context.getPackageManager().getPackageInfo(AppPackageName,
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取屏幕长宽
	 */
	public static int[] getScreenSize(Activity activity) {
		int rect[] = new int[2];
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Index 0 holds the default display's width and index 1 its height, in pixels, as Display
		// reports them.
		rect[0] = display.getWidth();
		rect[1] = display.getHeight();
		return rect;
	}

	/**
	 * 获取屏幕级别 高度小于400为1，小于600为2，否则为3
	 */
	public static int getScreenLevel(Activity activity) {
		// Only the height decides the level; for example, 480 gives 2 and 600 gives 3.
		int rect[] = getScreenSize(activity);
		int height = rect[1];
		if (height < 400)
			return 1;
		else if (height < 600)
			return 2;
		else
			return 3;
	}

	/**
	 * 网络连接检测
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info[] = cm.getAllNetworkInfo();
			// Wi-Fi or mobile must first report available; then at least one network of any type
			// must be connected, since being available alone does not count.
			if (info != null && (isWifiConnected(ctx) || isMobileConnected(ctx))) {
				int i = 0;
				for (; i < info.length;) {
					if (info[i].isConnected()) {
						flag = true;
						break;
					}
					i++;
				}
			}
		}
		return flag;

	}

	/**
	 * Reports availability, not connection, for the Wi-Fi network; a null context or no Wi-Fi info
	 * gives false. isMobileConnected does the same for mobile.
	 */
	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static boolean isMobileConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mMobileNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mMobileNetworkInfo != null) {
				return mMobileNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Returns null when the file cannot be opened; otherwise the caller must close the stream.
	 */
	public static BufferedInputStream getInputStream(String filePath) {
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(filePath));
		} catch (FileNotFoundException e) {
		}
		return in;
	}
	
	/**
	 * 用于判断移动网络定位是否开启
	 */
	public static boolean isNetworkLocationAllow(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * 用于判断GPS定位是否开启
	 */
	public static boolean isGPSLocationAllow(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	/**
	 * 用于获取开启定位设置的意图
	 */
	public static Intent getIntentForLocationSetting(Context context){
		// Meant to be passed to startActivity; it opens the system screen for location source
		// settings.
		return new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	}
	
	
	/**
	 * Encodes as PNG, which is lossless, so the quality of 100 has no effect. With needRecycle
	 * true, bmp is recycled after compressing and must not be used afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
         bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
         if (needRecycle) {
              bmp.recycle();
             }

        byte[] result = output.toByteArray(); 
         try {
              // The bytes are already copied into result, so closing the stream here cannot affect
              // the returned array.
              output.close();
            }
          catch (Exception e) {
              e.printStackTrace();
             }
         return result;
     } 
}
