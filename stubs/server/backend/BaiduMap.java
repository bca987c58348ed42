/* Stand-in for Baidu's map web service, as WXLocateManager calls it (its baiduApiUrl points here):
 * /ag/coord/convert?from=2&to=4&x=lng&y=lat converts a GCJ-02 (Google) point to Baidu's BD-09 and
 * answers {error 0, x, y} with both numbers in Base64; /geocoder?output=json&location=lat,lng
 * answers {status, result {location, formatted_address}} with the nearest place (within 0.01
 * degrees) of the table "baiduPlaces" in data.json, or an empty address when none is that near. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

class BaiduMap {

	static void register(Backend b) {
		b.on("/ag/coord/convert", req -> {
			Map<String, Object> m = new LinkedHashMap<>();
			if (!"2".equals(req.query.get("from")) || !"4".equals(req.query.get("to"))) {
				m.put("error", 1);
				return m;
			}
			double x = Double.parseDouble(req.query.get("x")), y = Double.parseDouble(req.query.get("y"));
			double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
			double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
			m.put("error", 0);
			m.put("x", base64(z * Math.cos(theta) + 0.0065));
			m.put("y", base64(z * Math.sin(theta) + 0.006));
			return m;
		});

		b.on("/geocoder", req -> {
			String[] latLng = req.query.get("location").split(",");
			double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
			JsonObject nearest = null;
			double best = 0.01;
			for (JsonElement e : b.data.getAsJsonArray("baiduPlaces")) {
				JsonObject place = e.getAsJsonObject();
				double d = Math.hypot(place.get("lat").getAsDouble() - lat, place.get("lng").getAsDouble() - lng);
				if (d <= best) {
					best = d;
					nearest = place;
				}
			}
			Map<String, Object> location = new LinkedHashMap<>();
			location.put("lng", lng);
			location.put("lat", lat);
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("location", location);
			result.put("formatted_address", nearest == null ? "" : nearest.get("address").getAsString());
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("status", "OK");
			m.put("result", result);
			return m;
		});
	}

	private static String base64(double value) {
		return Base64.getEncoder().encodeToString(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
	}
}
