/*
 * Keeps one shared LogUtil whose messages go to Android's error log under a static tag. Each
 * createInstance call with a class or a string replaces that tag for every holder, so the tag
 * shows the most recent caller rather than the class that logs.
 */
package com.melsanor.lib.util;

import android.util.Log;

public class LogUtil {
    private boolean isShowLogInfo;

    public boolean isShowLogInfo() {
        return isShowLogInfo;
    }

    public void setShowLogInfo(boolean showLogInfo) {
        isShowLogInfo = showLogInfo;
    }

    private String filePath;
    private static LogUtil logUtil = null;

    private LogUtil(String filePath) {
        this.filePath = filePath;
    }

    private LogUtil() {
    }

    public static LogUtil createInstance() {
        if (logUtil == null) {
            String filePath = FileUtils.getLogFilePath();
            logUtil = new LogUtil(filePath);
        }

        return logUtil;
    }

    private static String TAG;

    public static LogUtil createInstance(Class clazz) {
        if (logUtil == null) {
            logUtil = new LogUtil();
        }

        TAG = logUtil.makeLogTag(clazz);
        return logUtil;
    }

    public static LogUtil createInstance(String logTag) {
        if (logUtil == null) {
            logUtil = new LogUtil();
        }
        TAG = logTag;
        return logUtil;
    }

    public static void appendLog(String logStr) {
    }

    public static void uploadLog() {
        //TODO 暂无此功能
    }

    private String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public void makeLogText(String text) {
        if (text == null) {
            Log.e(TAG, "This is null");
            return;
        }
        // isShowLogInfo starts false, so only the null-text warning is written until
        // setShowLogInfo(true) is called on the shared instance.
        if (isShowLogInfo)
            Log.e(TAG, text);
    }
}
