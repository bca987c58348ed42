/* Stand-in backend: members (VIP.Login.*). A member is made at first login. */
package backend;

import com.google.gson.JsonObject;

import java.util.Collections;

class Members {

	static void register(Backend b) {
		b.on("VIP.Login.GetMemberInfo", req -> {
			JsonObject member = b.member(req.userId());
			if (member == null) {
				return Backend.fail("会员不存在，请先登录");
			}
			return Backend.ok(Cards.memberInfo(b, member));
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
