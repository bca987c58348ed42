package com.weldazo.sdk.qplus.storage;

import android.os.Environment;

import java.io.File;

public final class StorageUtil {
		private static String cacheRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QPlus/api";

		private static File ensureDirectory(final String path) {
				final File dir = new File(path);
				if (!dir.exists()) {
						dir.mkdirs();
				}
				return dir;
		}

		public static File imageDirectory() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot + "/image");
		}

		public static File voiceDirectory() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot + "/voice");
		}

		public static File roomDirectory() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot + "/room");
		}

		public static File crashDirectory() {
				return StorageUtil.ensureDirectory(StorageUtil.cacheRoot + "/crash");
		}
}
