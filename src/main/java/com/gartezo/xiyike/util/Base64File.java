/*
 * Reads a whole file into memory and returns its Base64 text without line breaks; any read error
 * is rethrown unchecked.
 */
package com.gartezo.xiyike.util;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Base64File {

	/**
	 * 把文件内容编码为base64字符串
	 */
	public static String encodeBase64File(String path) {
		try {
			byte[] buffer = Files.readAllBytes(new File(path).toPath());
			return Base64.encodeToString(buffer, Base64.NO_WRAP);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
