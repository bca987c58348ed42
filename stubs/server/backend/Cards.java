/*
 * Stand-in backend: year cards and their payment, invite codes, card binding, coupons and family
 * members (GetVipCardTypeList, CheckInviteCode, SetVipCard, GetPaymentListBycId,
 * BindVipCard, GetCouponList, AddFamilyMember, GetFamilyMemberList, and the MemberRankList of VIP.Login.GetMemberInfo).
 * Card, payment and coupon types are fixed data in data.json; a card lives on its member (VipCardID,
 * HasPay, ...). Nothing pays here: a card stays unpaid (HasPay 0) until markPaid, the payment
 * notice, is called.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Cards {

	/** The member fields that make up a card (copied to a member who binds it). */
	private static final String[] CARD_KEYS = { "VipCardID", "VipCardCode", "VipCardTypeID", "VipCardName",
			"VipCardTypeName", "YearAmount", "Stars", "HasPay", "BeginDate", "EndDate" };
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/M/d");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Per backend: SMS codes by phone, coupons and family members by VipID, the last card number. */
	private static final class State {
		final Map<String, JsonArray> coupons = new HashMap<>();
		final Map<String, JsonArray> families = new HashMap<>();
		int cards;
	}

	private static final Map<Backend, State> STATES = new WeakHashMap<>();

	static void register(Backend b) {
		b.on("GetVipCardTypeList", req -> Backend.ok(Collections.singletonMap("VipCardTypeList", b.data.get("vipCardTypes"))));
		b.on("CheckInviteCode", req -> checkInviteCode(b, req));
		b.on("SetVipCard", req -> setVipCard(b, req));
		b.on("GetPaymentListBycId", req -> paymentList(b, req));
		b.on("BindVipCard", req -> bindVipCard(b, req));
		b.on("GetCouponList", req -> couponList(b, req));
		b.on("AddFamilyMember", req -> addFamilyMember(b, req));
		b.on("GetFamilyMemberList", req -> familyMemberList(b, req));
	}

	private static synchronized State state(Backend b) {
		return STATES.computeIfAbsent(b, k -> new State());
	}

	private static JsonObject find(Backend b, String list, String key, String value) {
		for (JsonElement e : b.data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static Object checkInviteCode(Backend b, Request req) {
		for (JsonElement e : b.data.getAsJsonArray("inviteCodes")) {
			if (e.getAsString().equalsIgnoreCase(req.param("InviteCode"))) {
				return Backend.ok(Collections.singletonMap("InviteCode", e.getAsString()));
			}
		}
		return Backend.fail("邀请码无效");
	}

	/** SetVipCard: a new card of the type (or the member's own card, renewed), unpaid until paid for. */
	private static synchronized Object setVipCard(Backend b, Request req) {
		JsonObject member = b.member(req.userId());
		if (member == null) {
			return Backend.fail("会员不存在，请先登录");
		}
		JsonObject type = find(b, "vipCardTypes", "VipCardTypeID", req.param("VipCardTypeID"));
		if (type == null || find(b, "paymentTypes", "paymentTypeId", req.param("PayID")) == null) {
			return Backend.fail(type == null ? "卡类型不存在" : "支付方式不存在");
		}
		String cardId = req.param("VipCardID");
		if (cardId != null && !cardId.equals(text(member, "VipCardID"))) {
			return Backend.fail("会员卡不存在");
		}
		card(b, member, type, cardId);
		if (req.param("PrepaidCard") != null) {
			member.addProperty("PrepaidCard", req.param("PrepaidCard"));
		}
		return Backend.ok(Collections.singletonMap("VipCardID", text(member, "VipCardID")));
	}

	private static void card(Backend b, JsonObject member, JsonObject type, String cardId) {
		if (cardId == null) {
			cardId = String.format("C%05d", ++state(b).cards);
			member.addProperty("VipCardID", cardId);
			member.addProperty("VipCardCode", "XYK" + cardId.substring(1));
		}
		member.addProperty("HasPay", 0);
		member.addProperty("VipCardTypeID", type.get("VipCardTypeID").getAsString());
		member.addProperty("VipCardName", type.get("VipCardTypeName").getAsString());
		member.addProperty("VipCardTypeName", type.get("VipCardTypeName").getAsString());
		member.addProperty("YearAmount", type.get("YearAmount").getAsInt());
		member.addProperty("Stars", type.get("Stars").getAsInt());
	}

	/** Gives the member a new, unpaid card of the type, as SetVipCard does; answers its VipCardID. */
	public static synchronized String giveCard(Backend b, JsonObject member, String typeId) {
		card(b, member, find(b, "vipCardTypes", "VipCardTypeID", typeId), null);
		return text(member, "VipCardID");
	}

	/** The payment notice: the card (of every member holding it) becomes valid for its type's days from today. */
	public static synchronized void markPaid(Backend b, String vipCardId) {
		for (JsonObject m : b.members.values()) {
			if (vipCardId.equals(text(m, "VipCardID"))) {
				int days = find(b, "vipCardTypes", "VipCardTypeID", text(m, "VipCardTypeID")).get("Expires").getAsInt();
				m.addProperty("HasPay", 1);
				m.addProperty("BeginDate", LocalDate.now().format(DAY));
				m.addProperty("EndDate", LocalDate.now().plusDays(days).format(DAY));
			}
		}
	}

	/** GetPaymentListBycId: the payment types in display order, their logos on this server. */
	public static Object paymentList(Backend b, Request req) {
		JsonArray list = new JsonArray();
		for (JsonElement e : b.data.getAsJsonArray("paymentTypes")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			p.addProperty("logoUrl", req.root + p.get("logoUrl").getAsString());
			list.add(p);
		}
		return Backend.content(Collections.singletonMap("paymentList", list));
	}

	/** BindVipCard: the caller joins the card of the member with that phone, proven by the code sent to it. */
	private static synchronized Object bindVipCard(Backend b, Request req) {
		JsonObject member = b.member(req.userId());
		String mobile = req.param("Mobile");
		if (member == null) {
			return Backend.fail("会员不存在，请先登录");
		}
		String code = b.smsCodes.get(mobile);
		if (code == null || !code.equals(req.param("AuthCode"))) {
			return Backend.fail("验证码错误");
		}
		JsonObject holder = null;
		for (JsonObject m : b.members.values()) {
			if (mobile.equals(text(m, "Mobile")) && !text(m, "VipCardID").isEmpty()) {
				holder = m;
			}
		}
		if (holder == null) {
			return Backend.fail("该手机号没有可绑定的家庭卡");
		}
		for (String key : CARD_KEYS) {
			member.add(key, holder.get(key));
		}
		return Backend.ok(Collections.singletonMap("VipCardID", text(member, "VipCardID")));
	}

	/**
	 * The Data of VIP.Login.GetMemberInfo: the member (with its Rank and DiffCount among the card
	 * holders by pieces washed, OrderCount, and its unused coupons) and the top ten as MemberRankList.
	 */
	static synchronized Map<String, Object> memberInfo(Backend b, JsonObject member) {
		List<JsonObject> holders = new ArrayList<>();
		for (JsonObject m : b.members.values()) {
			if (!text(m, "VipCardID").isEmpty()) {
				holders.add(m);
			}
		}
		holders.sort((x, y) -> washed(y) - washed(x));
		JsonArray top = new JsonArray();
		for (int i = 0; i < holders.size(); i++) {
			JsonObject m = holders.get(i);
			m.addProperty("Rank", i + 1);
			m.addProperty("DiffCount", i == 0 ? 0 : washed(holders.get(i - 1)) - washed(m));
			if (i < 10) {
				JsonObject r = new JsonObject();
				r.addProperty("VipName", text(m, "VipName").isEmpty() ? text(m, "VipRealName") : text(m, "VipName"));
				r.addProperty("OrderCount", washed(m));
				r.addProperty("Rank", i + 1);
				r.addProperty("Stars", m.get("Stars").getAsInt());
				r.addProperty("DiffCount", m.get("DiffCount").getAsInt());
				r.addProperty("ImageUrl", text(m, "ImageUrl"));
				top.add(r);
			}
		}
		int unused = 0;
		for (JsonElement c : coupons(b, member)) {
			unused += c.getAsJsonObject().get("Status").getAsInt() == 0 ? 1 : 0;
		}
		member.addProperty("CouponsCount", unused);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("MemberInfo", member);
		data.put("MemberRankList", top);
		return data;
	}

	/** Pieces washed (OrderCount on the member, counted by the orders). */
	private static int washed(JsonObject m) {
		return m.has("OrderCount") ? m.get("OrderCount").getAsInt() : 0;
	}

	/** A member's coupons: the new-member coupons of data.json, given at the first look. */
	private static JsonArray coupons(Backend b, JsonObject member) {
		String vipId = text(member, "VipID");
		return state(b).coupons.computeIfAbsent(vipId, id -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : b.data.getAsJsonArray("newMemberCoupons")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				int n = list.size() + 1;
				c.addProperty("CouponID", id + "-" + n);
				c.addProperty("CouponCode", text(member, "VipNo") + String.format("%04d", n));
				c.addProperty("CouponPassword", String.format("%06d", RANDOM.nextInt(1000000)));
				c.addProperty("Status", 0);
				c.addProperty("CouponCount", 1);
				c.addProperty("EndDate", LocalDate.now().plusDays(c.remove("Days").getAsInt()).format(DAY));
				list.add(c);
			}
			return list;
		});
	}

	private static synchronized Object couponList(Backend b, Request req) {
		JsonObject member = b.member(req.userId());
		if (member == null) {
			return Backend.fail("会员不存在，请先登录");
		}
		String status = req.param("Status");
		int size = req.param("PageSize") == null ? 20 : Integer.parseInt(req.param("PageSize"));
		JsonArray list = new JsonArray();
		for (JsonElement c : coupons(b, member)) {
			if (list.size() < size && (status == null || status.equals(text(c.getAsJsonObject(), "Status")))) {
				list.add(c);
			}
		}
		return Backend.ok(Collections.singletonMap("CouponList", list));
	}

	/** AddFamilyMember: a family member kept under the caller (Gender 1 男 / 2 女). */
	private static synchronized Object addFamilyMember(Backend b, Request req) {
		JsonObject member = b.member(req.userId());
		String call = req.param("FamilyCall");
		String birthday = req.param("Birthday");
		if (member == null) {
			return Backend.fail("会员不存在，请先登录");
		}
		if (call == null || call.isEmpty() || birthday == null || birthday.isEmpty()) {
			return Backend.fail("请填写家庭成员称呼和生日");
		}
		String vipId = text(member, "VipID");
		JsonArray family = state(b).families.computeIfAbsent(vipId, id -> new JsonArray());
		boolean male = "1".equals(req.param("Gender"));
		JsonObject f = new JsonObject();
		f.addProperty("VipFamilyID", vipId + "-F" + (family.size() + 1));
		f.addProperty("VipCardID", text(member, "VipCardID"));
		f.addProperty("VipID", vipId);
		f.addProperty("FamilyCall", call);
		f.addProperty("Gender", male ? "MA" : "FA");
		f.addProperty("GenderText", male ? "男" : "女");
		f.addProperty("Birthday", birthday);
		f.addProperty("IsOwner", 0);
		f.addProperty("IsDelete", 0);
		family.add(f);
		member.addProperty("hasFamily", 1);
		return Backend.ok(Collections.singletonMap("VipFamilyID", f.get("VipFamilyID").getAsString()));
	}

	/** GetFamilyMemberList: the caller's family members kept under the card VipCardID. */
	private static synchronized Object familyMemberList(Backend b, Request req) {
		JsonObject member = b.member(req.userId());
		if (member == null) {
			return Backend.fail("会员不存在，请先登录");
		}
		String card = req.param("VipCardID");
		JsonArray list = new JsonArray();
		for (JsonElement f : familyMembers(b, text(member, "VipID"))) {
			if (card == null || card.equals(text(f.getAsJsonObject(), "VipCardID"))) {
				list.add(f);
			}
		}
		return Backend.ok(Collections.singletonMap("FamilyMembers", list));
	}

	/** The family members kept under a member. */
	public static synchronized JsonArray familyMembers(Backend b, String vipId) {
		return state(b).families.getOrDefault(vipId, new JsonArray());
	}
}
