/*
 * Stand-in backend: laundry orders (SetOrder: OperationType 1 books, 6 cancels; GetOrderList;
 * VIP.Evaluation.SetEvaluation).
 * An order moves on only when asked: sign() is the store's check-in and delivery, with its check-in pictures.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Orders {

	static void register(Backend b) {
		b.on("SetOrder", req -> {
			JsonObject member = b.member(req.userId());
			if (member == null) {
				return Backend.fail("会员不存在，请先登录");
			}
			switch (String.valueOf(req.param("OperationType"))) {
			case "1":
				return book(b, member, req.params) == null ? Backend.fail("请选择预约日期和时间") : Backend.ok("");
			case "6":
				return cancel(b, member, req.param("OrderID"));
			default:
				return Backend.fail("不支持的操作: " + req.param("OperationType"));
			}
		});
		b.on("GetOrderList", req -> {
			// 5: 未完成(待取件、已取件、清理完成), 4: 已完成(已签收、已取消)
			boolean finished = "4".equals(req.param("Status"));
			int index = Integer.parseInt(req.param("PageIndex"));
			int size = Integer.parseInt(req.param("PageSize"));
			List<JsonObject> mine = new ArrayList<>();
			synchronized (b) {
				for (JsonObject order : b.orders.values()) {
					int status = order.get("Status").getAsInt();
					if (order.get("VipID").getAsString().equals(req.param("VipID")) && (status >= 4) == finished) {
						mine.add(0, withRoot(order, req.root)); // 新的在前
					}
				}
			}
			JsonArray page = new JsonArray();
			mine.subList(Math.min(index * size, mine.size()), Math.min((index + 1) * size, mine.size())).forEach(page::add);
			return Backend.ok(Collections.singletonMap("OrderList", page));
		});
		b.on("VIP.Evaluation.SetEvaluation", req -> {
			synchronized (b) {
				JsonObject order = b.orders.get(req.param("ObjectID"));
				if (order == null || !order.get("VipID").getAsString().equals(req.userId())) {
					return Backend.fail("订单不存在");
				}
				if (order.get("Status").getAsInt() != 4) {
					return Backend.fail("订单签收后才能评价");
				}
				if (order.get("IsEvaluation").getAsInt() == 1) {
					return Backend.fail("已经评价");
				}
				String content = req.param("Content");
				for (String key : new String[] { "StarLevel1", "StarLevel2", "StarLevel3" }) {
					int level = Integer.parseInt(req.param(key));
					if (level < 1 || level > 5) {
						return Backend.fail("评分应为1到5星");
					}
				}
				if (content == null || content.isEmpty()) {
					return Backend.fail("请输入评价内容");
				}
				order.add("Evaluation", req.params.deepCopy());
				order.addProperty("IsEvaluation", 1);
				return Backend.ok("");
			}
		});
	}

	/** A new order (待取件) of the member, from the booking's parameters; null without a date and time. */
	public static JsonObject book(Backend b, JsonObject member, JsonObject p) {
		String date = p.has("ReserveDate") ? p.get("ReserveDate").getAsString().trim() : "";
		String time = p.has("ReserveTime") ? p.get("ReserveTime").getAsString().trim() : "";
		if (date.isEmpty() || time.isEmpty()) {
			return null;
		}
		JsonObject order = new JsonObject();
		order.addProperty("OrderID", UUID.randomUUID().toString().replace("-", ""));
		order.addProperty("VipID", member.get("VipID").getAsString());
		for (String key : new String[] { "UnitID", "Address", "Phone", "Linkman", "Remark" }) {
			order.addProperty(key, p.has(key) ? p.get(key).getAsString() : "");
		}
		order.addProperty("ReserveDate", date);
		order.addProperty("ReserveTime", time);
		order.addProperty("ServiceMode", p.has("ServiceMode") ? p.get("ServiceMode").getAsInt() : 0);
		order.addProperty("Status", 0);
		order.addProperty("IsEvaluation", 0);
		order.addProperty("OrderCount", 0);
		order.addProperty("ElseCount", 0);
		order.addProperty("Amount", 0.0);
		order.addProperty("ActualAmount", 0.0);
		for (String key : new String[] { "TakeTime", "SignInTime", "PlanDeliveryDates" }) {
			order.addProperty(key, "");
		}
		order.addProperty("CheckImageCount", 0);
		order.add("CheckImageList", new JsonArray());
		synchronized (b) {
			order.addProperty("OrderNo", "XYKC" + new SimpleDateFormat("yyMMdd").format(new Date())
					+ String.format("%04d", b.orders.size() + 1));
			b.orders.put(order.get("OrderID").getAsString(), order);
		}
		return order;
	}

	/** The store took the order (one check-in picture a piece) and the member signed for it: 已签收. */
	public static void sign(Backend b, String orderId, int pieces, double amount) {
		synchronized (b) {
			JsonObject order = b.orders.get(orderId);
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			JsonArray pictures = new JsonArray();
			for (int i = 1; i <= pieces; i++) {
				JsonObject picture = new JsonObject();
				picture.addProperty("ImageURL", "/img/check/" + order.get("OrderNo").getAsString() + "-" + i + ".png");
				pictures.add(picture);
			}
			order.add("CheckImageList", pictures);
			order.addProperty("CheckImageCount", pieces);
			order.addProperty("OrderCount", pieces);
			order.addProperty("Amount", amount);
			order.addProperty("ActualAmount", amount);
			order.addProperty("TakeTime", now);
			order.addProperty("SignInTime", now);
			order.addProperty("Status", 4);
		}
	}

	private static Object cancel(Backend b, JsonObject member, String orderId) {
		synchronized (b) {
			JsonObject order = orderId == null ? null : b.orders.get(orderId);
			if (order == null || !order.get("VipID").equals(member.get("VipID"))) {
				return Backend.fail("订单不存在");
			}
			if (order.get("Status").getAsInt() != 0) {
				return Backend.fail(order.get("Status").getAsInt() == 5 ? "订单已经取消" : "已取件的订单不能取消");
			}
			order.addProperty("Status", 5);
			return Backend.ok("");
		}
	}

	/** A copy of the order whose pictures carry this server's address. */
	private static JsonObject withRoot(JsonObject order, String root) {
		JsonObject copy = order.deepCopy();
		for (JsonElement e : copy.getAsJsonArray("CheckImageList")) {
			e.getAsJsonObject().addProperty("ImageURL", root + e.getAsJsonObject().get("ImageURL").getAsString());
		}
		return copy;
	}
}
