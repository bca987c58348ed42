/*
 * Stand-in backend: members (VIP.Login.*), and the SMS gateway that sends their login codes.
 * A member is made at first login; profile, avatar and feedback are kept per member.
 */
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Random;

class Members {

	static void register(Backend b) {
		b.on("VIP.Login.GetMemberInfo", req -> {
			JsonObject member = b.member(req.userId());
			if (member == null) {
				return Backend.fail("会员不存在，请先登录");
			}
			return Backend.ok(Cards.memberInfo(b, member));
		});
		Random random = new SecureRandom();
		b.on("VIP.Login.GetAuthCode", req -> {
			String mobile = req.param("Mobile");
			if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
				return Backend.fail("手机号码格式不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			b.smsCodes.put(mobile, code);
			System.out.println("SMS to " + mobile + ": " + code);
			return Backend.ok(null);
		});
		// 号码最近一次收到的验证码一直有效：应用自动登录时会再发它
		b.on("VIP.Login.AuthCodeLoginForApp", req -> {
			String mobile = req.param("Mobile");
			String code = b.smsCodes.get(mobile);
			if (code == null || !code.equals(req.param("AuthCode"))) {
				return Backend.fail("验证码错误");
			}
			synchronized (b) {
				JsonObject member = b.memberByMobile(mobile);
				if (member == null) {
					member = b.addMember(mobile);
				}
				return Backend.ok(Collections.singletonMap("MemberInfo", member));
			}
		});
		b.on("SetVipConnection", req -> {
			JsonObject member = b.member(req.userId());
			if (member == null) {
				return Backend.fail("会员不存在，请先登录");
			}
			for (String key : new String[] { "VipRealName", "CertificateType", "CertificateNo", "Birthday" }) {
				if (req.param(key) != null) {
					member.addProperty(key, req.param(key));
				}
			}
			if (req.params.has("Gender")) {
				int gender = req.params.get("Gender").getAsInt();
				member.addProperty("Gender", gender);
				member.addProperty("GenderText", gender == 1 ? "男" : gender == 2 ? "女" : "");
			}
			return Backend.ok(null);
		});
		b.on("AddFeedBack", req -> {
			String remark = req.param("Remark");
			if (remark == null || remark.trim().isEmpty()) {
				return Backend.fail("请输入反馈内容");
			}
			JsonObject feedback = new JsonObject();
			feedback.addProperty("VipID", req.userId());
			feedback.addProperty("Remark", remark);
			b.feedback.add(feedback);
			return Backend.ok(null);
		});
		// 头像：Base64 的图片（"+" 被写成了 "%2b"），存为文件，其相对路径就是会员的 AppImageUrl
		b.on("UploadHeadImage", req -> {
			JsonObject member = b.member(req.param("ObjectID"));
			if (member == null || req.param("Base64str") == null) {
				return Backend.fail("上传失败");
			}
			byte[] picture = Base64.getMimeDecoder().decode(req.param("Base64str").replace("%2b", "+"));
			String path = "/upload/head/" + member.get("VipID").getAsString() + "-" + b.files.size() + "."
					+ req.param("ExpandName");
			b.files.put(path, picture);
			member.addProperty("AppImageUrl", path);
			return Backend.ok(null);
		});
	}

	/** A new member with every field the app reads, as an unfilled profile. */
	static JsonObject newMember(String vipId, String mobile) {
		JsonObject m = new JsonObject();
		m.addProperty("VipID", vipId);
		m.addProperty("VipNo", vipId.substring(1));
		m.addProperty("VipName", mobile);
		m.addProperty("Mobile", mobile);
		for (String key : new String[] { "VipRealName", "Name", "GenderText", "Birthday", "CertificateType",
				"CertificateNo", "VipCardID", "VipCardTypeID", "VipCardName", "VipCardTypeName", "VipLevelName",
				"VipCardCode", "UnitID", "UnitName", "UnitCode", "UnitImageURL", "AppImageUrl", "ImageUrl",
				"PrepaidCard", "BeginDate", "EndDate" }) {
			m.addProperty(key, "");
		}
		for (String key : new String[] { "Gender", "hasFamilyAddress", "hasFamily", "CouponsCount", "Integration",
				"IntegrationUsed", "Rank", "Stars", "DiffCount", "UnfinishedOrdersCount", "HasPay" }) {
			m.addProperty(key, 0);
		}
		for (String key : new String[] { "ReturnAmount", "Balance", "YearAmount" }) {
			m.addProperty(key, 0.0);
		}
		m.addProperty("Status", 1);
		m.addProperty("IsActivate", false);
		m.addProperty("IsTransfer", false);
		return m;
	}
}
