/*
 * Hands out cache directories under a fixed folder on external storage, creating each one on
 * request. The root path is fixed when the class loads, and every getter passes a subpath of it to
 * ensureDirectory.
 */
package com.weldazo.sdk.qplus.storage;

import android.os.Environment;

import java.io.File;

public final class StorageUtil {
		private static String cacheRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QPlus/api";

		private static File ensureDirectory(final String path) {
				final File dir = new File(path);
				if (!dir.exists()) {
						// The mkdirs result is not checked, so the returned File may name a
						// directory that still does not exist.
						dir.mkdirs();
				}
				return dir;
		}

		public static File getStorageDir() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot);
		}

		// 收到的私聊语音
		public static File getChatDir() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot + "/chat");
		}

		public static File imageDirectory() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot + "/image");
		}

		public static File getVoiceDir() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot + "/voice");
		}

		public static File getRoomDir() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot + "/room");
		}

		public static File crashDirectory() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot + "/crash");
		}
}
