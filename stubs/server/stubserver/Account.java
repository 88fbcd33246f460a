/*
 * Part of the stand-in for the merchant server (stubs/server, contract in API.md): the account — merchant
 * info, feedback, login and withdraw passwords, new phone, settlement card, the bank list and the app
 * upgrade file with the apk it names.
 */
package stubserver;

import com.google.gson.JsonArray;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.MerchantServer.*;

/**
 * Account calls are answered from the in-memory State. Each change made here (login or withdraw
 * password, login phone, settlement card, feedback) lasts only until reset or a restart, whereas
 * the real server would keep it. The upgrade file always offers the version last passed to
 * setNewVersion, with a fixed feature text.
 */
final class Account {
	private Account() {
	}

	static void routes(MerchantServer s) {
		s.on("GET", "/ws/service/v1/authorization/merchantInfo", true, r -> ok("viewMerchantInfo", r.st.m));
		s.on("POST", "/ws/service/v1/authorization/feedBack", true, Account::feedBack);
		s.on("PUT", "/ws/service/v1/authorization/changepwd", true, Account::changePwd);
		s.on("PUT", "/ws/service/v1/authorization/changeWithdrawpwd", true, Account::changeWithdrawPwd);
		s.on("PUT", "/ws/service/v2/authorization/changeUserName", true, Account::changeUserName);
		s.on("PUT", "/ws/service/v1/authorization/changeAccount", true, Account::changeAccount);
		s.on("GET", "/ws/service/v1/base/bank/withDraw/1", false, r -> {
			JsonArray list = new JsonArray();
			r.st.banks.forEach(b -> list.add(obj("bankName", b)));
			return ok("bankList", list);
		});
		s.on("GET", "/ws/apk/merchant_upgrade.txt", false, r -> obj("newversion", r.st.newVersion,
				"filelen", apk(r.st.newVersion).length, "feature", "新版本" + r.st.newVersion + "：\n1. 优化收款体验\n2. 修复已知问题",
				"apkurl", r.base() + "/ws/apk/merchants-" + r.st.newVersion + ".apk"));
		s.on("GET", "/ws/apk/merchants-(\\d+)\\.apk", false, r -> Integer.parseInt(r.path(1)) == r.st.newVersion
				? new Raw(200, "application/vnd.android.package-archive", apk(r.st.newVersion))
				: new Raw(404, "text/plain", new byte[0]));
	}

	private static Object feedBack(Req r) {
		String message = r.s("message");
		check(filled(message), "请输入意见和建议");
		r.st.feedbacks.add(now() + " " + r.user.userId + " " + message + " / " + r.s("contact"));
		return ok("message", "提交成功");
	}

	private static Object changePwd(Req r) {
		String old = decrypt(r.q("oldPwd")), pwd = decrypt(r.q("newPwd"));
		check(old.equals(r.user.password), "原密码错误");
		check(pwd.length() >= 6, "新密码长度不能少于6位");
		r.user.password = pwd;
		r.st.logout(r.user);
		return ok("message", "密码修改成功");
	}

	private static Object changeWithdrawPwd(Req r) {
		r.merchantOnly();
		String old = decrypt(r.q("oldPwd")), pwd = decrypt(r.q("newPwd"));
		check(old.equals(r.st.m.withdrawPwd), "原结算密码错误");
		check(pwd.length() >= 6, "新密码长度不能少于6位");
		r.st.m.withdrawPwd = pwd;
		return ok("message", "结算密码修改成功");
	}

	/** The new phone becomes the login name; every session ends. */
	private static Object changeUserName(Req r) {
		State st = r.st;
		r.merchantOnly();
		String phone = r.s("newPhone");
		check(isMobile(phone), "手机号码有误");
		check(!phone.equals(st.m.loginName), "新手机号与原手机号相同");
		check(st.m.withdrawPwd.equals(decrypt(r.s("pwd"))), "结算密码错误");
		st.checkSms(phone, r.s("newPhoneCode"));
		st.m.loginName = st.m.bsTelephone = phone;
		st.tokens.clear();
		return ok("message", "手机号修改成功");
	}

	private static Object changeAccount(Req r) {
		Merchant m = r.st.m;
		r.merchantOnly();
		check(m.withdrawPwd.equals(decrypt(r.s("withdrawPwd"))), "结算密码错误");
		String account = r.s("bankAccount"), bank = r.s("bankName");
		check(account != null && account.matches("\\d{12,19}"), "银行卡号有误");
		check(r.st.banks.contains(bank), "请选择开户银行");
		check(filled(r.s("province")) && filled(r.s("city")), "请选择开户城市");
		check(filled(r.s("subBankName")), "请输入开户网点");
		m.bankAccount = account;
		m.bankName = bank;
		m.bankProvince = r.s("province");
		m.bankCity = r.s("city");
		m.subBankName = r.s("subBankName");
		return ok("message", "结算卡修改成功");
	}

	/** The file apkurl names: a placeholder (not a signed apk, so the app's signature check rejects it). */
	private static byte[] apk(int version) {
		return ("placeholder apk of the merchant app, versionCode " + version + "\n").getBytes(UTF_8);
	}
}
