/*
 * A lazily created singleton over one private SharedPreferences file, opened from SessionApp's
 * application context. The setCacheValue overloads each write one value with a synchronous commit
 * and return the value given. revertCacheValue runs the other way: it copies stored values back
 * into SessionApp's declared fields by reflection. Each field's name is used as the preference
 * key, and the getter is chosen from the field's type name.
 */
package com.melsanor.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.melsanor.lib.global.SessionApp;

import java.lang.reflect.Field;

public class CacheUtils {
	LogUtil log = LogUtil.createInstance(CacheUtils.class);
	private static final String CACHE_DATA_NAME = "melsanor_cache_data";
	private static CacheUtils cache;
	private Context context;
	/**
	 * Static, so it is shared by every instance, but it is only opened through the instance's
	 * context on the first getShared call.
	 */
	private static SharedPreferences	prefs;
	
	private CacheUtils(Context context) {
		this.context = context;
	}

	public static CacheUtils getInstance() {
		if (cache == null) {
			cache = new CacheUtils(SessionApp.getInstance().getApplicationContext());
		}
		return cache;
	}

	public String setCacheValue(String key, String value) {
		Editor editor = getShared().edit();
		editor.putString(key, value);
		// commit writes to disk before returning; its boolean result is ignored, so a failed write
		// is not reported to the caller.
		editor.commit();
		return value;
	}

	public int setCacheValue(String key, int value) {
		Editor editor = getShared().edit();
		editor.putInt(key, value);
		editor.commit();
		return value;
	}

	public Float setCacheValue(String key, Float value) {
		Editor editor = getShared().edit();
		editor.putFloat(key, value);
		editor.commit();
		return value;
	}

	public long setCacheValue(String key, long value) {
		Editor editor = getShared().edit();
		editor.putLong(key, value);
		editor.commit();
		return value;
	}

	public boolean setCacheValue(String key, boolean value) {
		Editor editor = getShared().edit();
		editor.putBoolean(key, value);
		editor.commit();
		return value;
	}

	public void getCacheValue(String key) {

	}
	
	/**
	 * 从缓存中恢复SessionApp的各字段值
	 */
	public void revertCacheValue()
	{
		SessionApp data = SessionApp.getInstance();  
        if(data == null)  
            return ;  
          
        Field[] fields = data.getClass().getDeclaredFields() ;  
        for(Field field : fields){  
            if(field == null){  
                continue;  
            }else{  
                try{  
                	// Needed so private fields of SessionApp can be written.
                	field.setAccessible(true);
                	String type = field.getType().getName();
					// Types are matched by substring of the type name, in branch order, so a name
					// containing several of these words takes the first branch; fields of other
					// types are left unchanged. Missing keys give "", 0, false or 0 as defaults.
					if (type.indexOf("String") > -1) {
						field.set(data, getShared().getString(field.getName(), ""));
						// Logs the restored string value for each String field.
						log.makeLogText(field.getName() + "赋值：" + getShared().getString(field.getName(), ""));
					} else if (type.indexOf("int") > -1) {
						field.setInt(data, getShared().getInt(field.getName(), 0));
					} else if (type.indexOf("boolean") > -1) {
						field.setBoolean(data, getShared().getBoolean(field.getName(), false));
					} else if (type.indexOf("long") > -1) {
						field.setLong(data, getShared().getLong(field.getName(), 0));
					} else if (type.indexOf("float") > -1) {
						field.setFloat(data, getShared().getFloat(field.getName(), 0));
					}
                }catch(IllegalArgumentException ignored){  
                	ignored.printStackTrace();
                }catch(IllegalAccessException ignored){  
                	ignored.printStackTrace();
                }  
            }  
        }  
	}

	private SharedPreferences getShared() {
		if (prefs == null) {
			prefs = context.getSharedPreferences(CACHE_DATA_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	/**
	 * Reads a field of data as text, using the same type-name matching, plus double. It returns ""
	 * for unmatched types or a null value; for example, an int field holding 5 gives "5".
	 */
	private String getValue(Field field, SessionApp data) throws IllegalArgumentException, IllegalAccessException 
	{
		Object value = null;
		String type = field.getType().getName();
		if(type.indexOf("String")>-1){
			value = field.get(data);
		}else if(type.indexOf("int")>-1){
			value = field.getInt(data);
		}else if(type.indexOf("double")>-1){
			value = field.getDouble(data);
		}else if(type.indexOf("boolean")>-1){
			value = field.getBoolean(data);
		}else if(type.indexOf("long")>-1){
			value = field.getLong(data);
		}else if(type.indexOf("float")>-1){
			value = field.getFloat(data);
		}
		return value!=null?value.toString():"";
	}
}
