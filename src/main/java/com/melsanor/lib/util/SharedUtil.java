/*
 * Reads and writes string settings in one private SharedPreferences file through static methods,
 * with the key names kept as public constants. initShared must be given a non-null context before
 * the first read or write; later calls reuse the stored preferences and editor. getInstance
 * returns a singleton that holds no state of its own.
 */
package com.melsanor.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedUtil {

    /**
     * SharedPreferences  ----相当于通过xml文件记录用户偶尔看到的东西。
     * 例如记录用户偏好
     */
    private static SharedUtil shared = null;

    private SharedUtil() {
    }

    public static SharedUtil getInstance() {
        if (shared == null)
            shared = new SharedUtil();

        return shared;
    }

    private static final String SHARED_DATA_NAME =
            "melsanor_shared_data";

    private static SharedPreferences prefs;

    private static SharedPreferences.Editor editor;
    private static Context myContext = null;

    /**
     * The context is kept so that getValue and setValue can retry initialisation. If prefs is
     * still null here because the context was null, prefs.edit() throws NullPointerException.
     */
    public static void initShared(Context mycontext) {
        myContext = mycontext;
        if (prefs == null) {
            if (mycontext != null) {
                Log.e("initShared", "initShared");
                prefs = mycontext.getSharedPreferences(SHARED_DATA_NAME, Context.MODE_PRIVATE);
            }
        }

        if (editor == null) {
            editor = prefs.edit();
        }
    }

    public static final String applicationName = "applicationName";
    public static final String email = "email";
    public static final String userId = "userId";
    public static final String userName = "userName";
    public static final String countryId = "countryId";
    public static final String countryName = "countryName";
    public static final String cityId = "cityId";
    public static final String cityName = "cityName";
    public static final String languageCode = "languageCode";
    public static final String version = "version";
    public static final String accessToken = "accessToken";
    public static final String tokenSerect = "tokenSerect";
    public static final String hostURL = "hostURL";
    public static final String sessionValue = "sessionValue";
    public static final String snsUserId = "snsUserId";
    public static final String plat = "plat";

    public static String getValue(String type) {
        if (prefs == null) {
            initShared(myContext);
        }
        // A missing key reads as an empty string, so an unset value and a stored empty string look
        // the same.
        return prefs.getString(type, "");
    }

    public static void setValue(String type, String myValue) {
        if (editor == null) {
            initShared(myContext);
        }
        editor.putString(type, myValue);
        // commit writes synchronously on each call, so every setValue blocks until its single key
        // is saved.
        editor.commit();
    }

    public static SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public static SharedPreferences.Editor getEditor() {
        return editor;
    }


}
