/*
 * Loads config.properties from the application's assets on the first lookup and caches it for all
 * later calls; synchronized so concurrent first calls load it once.
 */
package com.gartezo.xiyike.global;

import com.melsanor.lib.global.SessionApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 服务器地址等配置，读自 assets/config.properties
 */
public class Configuration {

	private static Properties properties;

	public static synchronized String getProperty(String key) {
		if (properties == null) {
			Properties p = new Properties();
			try {
				InputStream in = SessionApp.getInstance().getAssets().open("config.properties");
				p.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A read failure still caches an empty set, so every key then returns null and the
			// file is not read again.
			properties = p;
		}
		return properties.getProperty(key);
	}
}
