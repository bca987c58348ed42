/* Stand-in backend: areas and stores. Provinces, cities, districts and stores are fixed data in
 * data.json ("provinces", "cities", "districts", "stores"); the family address of each member
 * (getVipAddressList / setVipAddress) is kept in Backend.addresses, and saving it gives the member its store. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Areas {

	static void register(Backend b) {
		b.on("getProvince", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement p : b.data.getAsJsonArray("provinces")) {
				JsonObject province = new JsonObject();
				province.add("Province", p);
				list.add(province);
			}
			return Backend.content(Collections.singletonMap("provinceList", list));
		});

		b.on("getCityByProvince", req -> Backend.content(Collections.singletonMap("cityList",
				select(b, "cities", "Province", req.param("Province")))));

		// the districts of a city (the parameter is named districtId but carries a CityID)
		b.on("getDistrictsByDistricID", req -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", 200);
			m.put("description", "");
			m.put("timestamp", String.valueOf(System.currentTimeMillis()));
			m.put("content", select(b, "districts", "CityID", req.param("districtId")));
			return m;
		});

		b.on("getVipAddressList", req -> {
			String vipId = req.param("HostVipID") != null ? req.param("HostVipID") : req.userId();
			if (b.member(vipId) == null) {
				return Backend.fail("会员不存在，请先登录");
			}
			JsonArray items = new JsonArray();
			if (b.addresses.containsKey(vipId)) {
				items.add(b.addresses.get(vipId));
			}
			return Backend.content(Collections.singletonMap("itemList", items));
		});

		// CityID is the district the address lies in: listed back as cityID, its city as parentCityID
		b.on("setVipAddress", req -> {
			JsonObject member = b.member(req.userId());
			if (member == null) {
				return Backend.fail("会员不存在，请先登录");
			}
			JsonObject district = find(b, "districts", "DistrictID", req.param("CityID"));
			JsonObject store = find(b, "stores", "StoreID", req.param("UnitID"));
			String address = req.param("Address");
			if (district == null) {
				return Backend.fail("请选择区县");
			} else if (address == null || address.trim().isEmpty()) {
				return Backend.fail("请输入详细地址");
			} else if (store == null) {
				return Backend.fail("请选择门店");
			}
			JsonObject city = find(b, "cities", "CityID", district.get("CityID").getAsString());
			String vipId = member.get("VipID").getAsString();
			JsonObject item = new JsonObject();
			item.addProperty("vipAddressID", "A" + vipId);
			item.addProperty("vipid", vipId);
			item.addProperty("linkMan", member.get("VipName").getAsString());
			item.addProperty("linkTel", member.get("Mobile").getAsString());
			item.addProperty("province", city.get("Province").getAsString());
			item.addProperty("cityName", city.get("CityName").getAsString());
			item.addProperty("parentCityID", city.get("CityID").getAsString());
			item.addProperty("cityID", district.get("DistrictID").getAsString());
			item.addProperty("districtName", district.get("Name").getAsString());
			item.addProperty("address", address);
			item.addProperty("isDefault", "1");
			b.addresses.put(vipId, item);
			synchronized (member) {
				member.addProperty("hasFamilyAddress", 1);
				member.addProperty("UnitID", store.get("StoreID").getAsString());
				member.addProperty("UnitName", store.get("StoreName").getAsString());
				String picture = store.get("UnitImageURL").getAsString();
				member.addProperty("UnitImageURL", picture.isEmpty() ? "" : req.root + picture);
			}
			Map<String, Object> m = Backend.content(item);
			m.put("Message", "保存成功");
			return m;
		});

		// stores of a district (CityCode is the district's Code, "-00" for all), nearest first
		b.on("UnitAndItem.Unit.SearchStoreList", req -> {
			String code = req.param("CityCode");
			double[] at = position(req.param("Position"));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : b.data.getAsJsonArray("stores")) {
				JsonObject s = e.getAsJsonObject();
				JsonObject district = find(b, "districts", "DistrictID", s.get("District").getAsString());
				if (code == null || "-00".equals(code) || code.equals(district.get("Code").getAsString())) {
					JsonObject store = s.deepCopy();
					double metres = at == null ? 0 : distance(at, store.get("longitude").getAsDouble(),
							store.get("dimension").getAsDouble());
					store.addProperty("Distance", String.valueOf(Math.round(metres)));
					store.addProperty("DistanceDesc", at == null ? "0"
							: metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000));
					store.addProperty("ImageURL", req.root + store.get("ImageURL").getAsString());
					store.add("ImageList", new JsonArray());
					found.add(store);
				}
			}
			found.sort(Comparator.comparingLong(s -> Long.parseLong(s.get("Distance").getAsString())));
			int size = req.param("PageSize") == null ? 10 : Integer.parseInt(req.param("PageSize"));
			int from = req.param("PageIndex") == null ? 0 : Integer.parseInt(req.param("PageIndex")) * size;
			List<JsonObject> page = found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()));
			return Backend.ok(Collections.singletonMap("StoreListInfo", page));
		});
	}

	/** The entries of a data.json list whose key equals value. */
	private static JsonArray select(Backend b, String list, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : b.data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				out.add(e);
			}
		}
		return out;
	}

	private static JsonObject find(Backend b, String list, String key, String value) {
		JsonArray found = select(b, list, key, value);
		return found.size() == 0 ? null : found.get(0).getAsJsonObject();
	}

	/** "lng,lat" as {lng, lat}, or null when it is not one. */
	private static double[] position(String text) {
		String[] parts = text == null ? new String[0] : text.split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	private static double distance(double[] from, double lng, double lat) {
		double p1 = Math.toRadians(from[1]), p2 = Math.toRadians(lat);
		double dp = p2 - p1, dl = Math.toRadians(lng - from[0]);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
