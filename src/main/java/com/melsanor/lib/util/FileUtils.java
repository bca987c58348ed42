/*
 * Builds the log file path and copies a stream into a file, creating missing directories first.
 */
package com.melsanor.lib.util;

import com.melsanor.lib.global.SessionApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/*日志文件：应用私有目录下的 log/wx.log*/
	public static String getLogFilePath() {
		// Falls back to the JVM temp directory when SessionApp.getInstance() returns null.
		File dir = SessionApp.getInstance() != null
				? new File(SessionApp.getInstance().getFilesDir(), "log")
				: new File(System.getProperty("java.io.tmpdir"), "log");
		dir.mkdirs();
		return new File(dir, "wx.log").getAbsolutePath();
	}

	/*把输入流写入文件，目录不存在时创建*/
	public static void write(InputStream in, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// An existing file is overwritten. Only out is closed here; in stays open for the caller
		// to close.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}
}
