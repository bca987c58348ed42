/* Stand-in backend: the home screen's banners (GetEventPicList). */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

class Home {

	static void register(Backend b) {
		b.on("GetEventPicList", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : b.data.getAsJsonArray("banners")) {
				JsonObject pic = e.getAsJsonObject().deepCopy();
				pic.addProperty("PicUrl", req.root + pic.get("PicUrl").getAsString());
				pic.addProperty("ClickUrl", req.root + pic.get("ClickUrl").getAsString());
				list.add(pic);
			}
			return Backend.ok(Collections.singletonMap("EventPicList", list));
		});
	}
}
