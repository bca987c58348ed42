/*
 * Static helpers for the login layer, plus process-wide static fields that hold the current
 * login's parameters, user id, key and server address. The fields are public and mutable, so any
 * caller can read or overwrite them and only one set of values exists at a time. The byte helpers
 * read and write unsigned 16-bit little-endian values. The 3DES pair encrypts part of a buffer and
 * decrypts a whole buffer. Separate helpers check connectivity, read UTC seconds and shrink
 * bitmaps to fit a bounding box.
 */
package com.weldazo.sdk.qplus.api.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;
import java.util.SimpleTimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoginUtils {

    public static String deviceParam;
    public static String mediaParam;
    public static String commonParam;

    // 登录的用户 id、登录应答中的密钥（HTTP 头 UKEY）、HTTP 接口地址（登录应答给出，以 / 结尾）
    public static String userId;
    public static String userKey;
    public static String serverUrl;

    /**
     * Masking with 0xff stops sign extension of negative bytes: low 0x34 and high 0x12 give
     * 0x1234, and (byte)0xFF reads as 255, not -1.
     */
    public static int combineBytes(byte low, byte high){
        return (high & 0x00ff) << 8 | (low & 0x00ff);
    }

    // little-endian 16-bit value stored at bytes 1..2
    public static int readUint16LE(byte[] buffer){
        // Needs at least 3 bytes; byte 0 is skipped.
        return (buffer[1] & 0xFF) + ((buffer[2] & 0xFF) << 8);
    }
    
    // little-endian 16-bit value stored at bytes 3..4
    public static int readUint16LEAt3(byte[] buffer)
    {
        // Needs at least 5 bytes.
        return (buffer[3] & 0xFF) + ((buffer[4] & 0xFF) << 8);
    }

    public static boolean isNetworkConnected(Context context){


        boolean ret = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service or the network list is unavailable, and true as soon as
        // any listed network reports connected.
        if (connMgr != null) {

            NetworkInfo[] info = connMgr.getAllNetworkInfo();
            if (info != null) {

                for (int i = 0; i < info.length; i++) {

                        if (info[i].isConnected()){
                            ret = true;
                            break;
                        }
                    }
                }
        }
        return ret;
    }

    // encrypts buffer[offset .. length - tail_len) with a key truncated to 24 bytes
    public static byte[] encrypt3DES(byte[] key, byte[] buffer, int offset, int tail_len)
            throws Exception {
        try {
            byte[] key24 = null;
            SecretKeySpec secKey = null;
            int buf_len = buffer.length;

            // Keys longer than 24 bytes are cut to their first 24 bytes; shorter keys are used as
            // given, and init throws if their length is rejected.
            if (key.length > 24) {
                key24 = new byte[24];
                System.arraycopy(key, 0, key24, 0, 24);
            }


            if (key24 != null) {
                secKey = new SecretKeySpec(key24, "DESede");
            } else {
                secKey = new SecretKeySpec(key, "DESede");
            }

            Cipher cp = Cipher.getInstance("DESede");
            cp.init(Cipher.ENCRYPT_MODE, secKey);
            // Encrypts buf_len - offset - tail_len bytes: a 100-byte buffer with offset 4 and
            // tail_len 2 encrypts bytes 4 to 97 (94 bytes), and a negative length throws.
            return cp.doFinal(buffer, offset, buf_len - offset - tail_len);
        } catch (Exception e) {
            // Only the message of the original exception is kept; its cause is not attached.
            throw new Exception("encrypt failed." + e.getMessage());
        }
    }

    public static byte[] decrypt3DES(byte[] key, byte[] buffer) throws Exception {
        try {
            SecretKeySpec secKey = null;
            // Unlike encrypt3DES, the key is not truncated and the whole buffer is decrypted.
            secKey = new SecretKeySpec(key, "DESede");
            Cipher cp = Cipher.getInstance("DESede");
            cp.init(Cipher.DECRYPT_MODE, secKey);
            return cp.doFinal(buffer);

        } catch (Exception e) {
            throw e;
        }
    }

    public static long getUtcTimeSeconds()
    {
        Calendar rightNow = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        // Integer division truncates milliseconds to whole seconds since the epoch.
        return rightNow.getTimeInMillis() / 1000L;
    }

    
    public static Bitmap scaleBitmap(Bitmap origin, int maxWidth, int maxHeight) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        // Scales only when a side exceeds its limit, keeping the aspect ratio: 1000x800 with
        // limits 500x300 gives scale 0.5, height 400 is still over 300, so scale becomes 0.375 and
        // the result is 375x300.
        if ((width > maxWidth) || (height > maxHeight)) {
            double scale;
            if (width >= height) {
	            	scale = (double) maxWidth / width;
	            	int scaledHeight = (int) (height * scale);
	            	
	            	if (scaledHeight > maxHeight) {
	            		scale *= (double) maxHeight / scaledHeight;
	            	}
            } else {
                scale = (double) maxHeight / height;
                int scaledWidth = (int) (width * scale);
                
                if (scaledWidth > maxWidth) {
	            		scale *= (double) maxWidth / scaledWidth;
	            	}
            }
            return Bitmap.createScaledBitmap(origin, (int) (width * scale), (int) (scale * height), true);
        }
        return origin;
    }
    
    /**
     * Keeps only the low 16 bits, low byte first: 0x1234 gives {0x34, 0x12}, the inverse of
     * combineBytes.
     */
    public static byte[] toLittleEndianBytes(int value) { 
        byte[] result = new byte[2]; 
        result[0] = (byte) (value & 0xFF); 
        result[1] = (byte) ((value >> 8) & 0xFF);
        return result; 
    }
}
