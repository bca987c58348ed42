/* Stand-in backend: the app-upgrade check (GetAPPVersion), its download log, version.xml and the apk. The newest
 * version is a setting of the stand-in's own: "upgrade" in data.json (a test may change it). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class Upgrades {

	static final String APK = "/download/xiyike.apk";

	static void register(Backend b) {
		b.data.add("downloads", new JsonArray());
		b.files.put(APK, apk());
		b.on("GetAPPVersion", req -> {
			JsonObject setting = b.data.getAsJsonObject("upgrade");
			String newest = setting.get("VersionNo").getAsString();
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("IsNewVersion", newer(newest, req.param("CurrentVersionNo")) ? 1 : 0);
			data.put("IsSkip", setting.get("IsSkip").getAsInt());
			data.put("VersionNoUpdate", newest);
			data.put("Notice", setting.get("Notice").getAsString());
			data.put("DownloadURL", req.root + APK);
			return Backend.ok(data);
		});
		b.on("AddVersionDownLoadLog", req -> {
			b.data.getAsJsonArray("downloads").add(req.params);
			return Backend.ok(null);
		});
	}

	/** version.xml as UpdateApkHelper reads it: one <version> per customer, with its code and name. */
	static String versionXml(Backend b) {
		JsonObject setting = b.data.getAsJsonObject("upgrade");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><versions><version customerId=\""
				+ setting.get("CustomerId").getAsString() + "\"><appName>xiyike</appName><versionCode>"
				+ setting.get("VersionCode").getAsInt() + "</versionCode><versionName>"
				+ setting.get("VersionNo").getAsString() + "</versionName></version></versions>";
	}

	/** Whether dotted version a is after b ("1.10" after "1.9"). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	/** The apk: 200 KB of bytes, enough for several progress steps. */
	private static byte[] apk() {
		byte[] bytes = new byte[200 * 1024];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		bytes[0] = 'P';
		bytes[1] = 'K';
		return bytes;
	}
}
