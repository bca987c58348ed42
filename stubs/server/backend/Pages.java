/* Stand-in backend: the web pages (plain HTML with their title and links) and the pictures. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

class Pages {

	/**
	 * The page at path, from data.json "pages": {path: {title, text, links: {text: href}}}; a "path?query" entry
	 * (pages told apart by their query, as the articles at /s) comes first; null if there is none.
	 */
	static String page(Backend b, String path, String query, String root) {
		JsonObject pages = b.data.getAsJsonObject("pages");
		JsonElement e = query != null && pages.has(path + "?" + query) ? pages.get(path + "?" + query) : pages.get(path);
		if (e == null) {
			return null;
		}
		JsonObject page = e.getAsJsonObject();
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(page.get("title").getAsString()).append("</title></head><body><h1>")
				.append(page.get("title").getAsString()).append("</h1>");
		if (page.has("text")) {
			html.append("<p>").append(page.get("text").getAsString()).append("</p>");
		}
		if (page.has("links")) {
			for (Map.Entry<String, JsonElement> link : page.getAsJsonObject("links").entrySet()) {
				String href = link.getValue().getAsString();
				html.append("<p><a href=\"").append(href.startsWith("/") ? root + href : href).append("\">")
						.append(link.getKey()).append("</a></p>");
			}
		}
		return html.append("</body></html>").toString();
	}

	/** A small PNG whose colour comes from its name. */
	static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 32);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
