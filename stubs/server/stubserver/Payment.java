/*
 * Part of the stand-in for the merchant server (stubs/server, contract in API.md): card payment — card
 * check, the cards bound to a phone, the first payment (card data, SMS code), the payment with a bound card,
 * code resend and the confirmation that pays the order.
 */
package stubserver;

import java.time.LocalDateTime;
import java.util.List;

import static stubserver.MerchantServer.*;

/**
 * Registers the card payment routes on the stub server and keeps each payment's progress in a
 * PayTx stored in st.txs under a random hex token. checkCard checks the waiting order and the
 * card, then opens that transaction. payOrder (new card data) or paySecond (bound card) sets the
 * phone and sends an SMS code, and smsResend sends it again. payConfirm checks the code, binds a
 * new card when asked, pays the order and drops the token.
 */
final class Payment {
	/** Card number prefixes of a few banks; other cards get a bank of the list picked by their number. */
	private static final String[][] BINS = { { "6222", "工商银行" }, { "6227", "建设银行" }, { "6228", "农业银行" },
			{ "6216", "中国银行" }, { "6225", "招商银行" }, { "6226", "光大银行" } };

	private Payment() {
	}

	static void routes(MerchantServer s) {
		s.on("POST", "/ws/service/v1/order/checkCard", true, Payment::checkCard);
		// The app asks for a phone's cards without a token (HTTPGet(null, ...)), so none is required here.
		s.on("GET", "/ws/service/v1/order/queryCardNo", false, Payment::queryCardNo);
		s.on("POST", "/ws/service/v1/order/payOrder", true, Payment::payOrder);
		s.on("POST", "/ws/service/v1/order/paySecond/(\\w+)", true, r -> sendCode(r, true));
		s.on("POST", "/ws/service/v1/order/smsResend/(\\w+)", true, r -> sendCode(r, false));
		s.on("POST", "/ws/service/v1/order/payConfirm", true, Payment::payConfirm);
	}

	private static Order waiting(State st, Long orderId, String transCode) {
		Order o = orderId == null ? null : st.order(orderId);
		check(o != null && o.orderTransCode.equals(transCode), "订单不存在");
		check("0".equals(o.status), "该订单已支付或已关闭");
		return o;
	}

	private static PayTx tx(State st, String token) {
		PayTx tx = token == null ? null : st.txs.get(token);
		check(tx != null, "交易已失效，请重新输入卡号");
		return tx;
	}

	private static String bankOf(State st, String card) {
		for (String[] b : BINS) {
			if (card.startsWith(b[0])) {
				return b[1];
			}
		}
		return st.banks.get(Math.floorMod(card.hashCode(), st.banks.size()));
	}

	private static Object checkCard(Req r) {
		State st = r.st;
		Order o = waiting(st, r.id("orderId"), r.s("orderTransCode"));
		Long merchantId = r.id("merchantId");
		check(merchantId == null || merchantId.equals(st.m.merchantId), "商户信息有误");
		String card = r.s("cardNo"), code = filled(r.s("channelCode")) ? r.s("channelCode") : "YB";
		Channel c = st.channel(code);
		check(c != null && "1".equals(c.status) && !"WX".equals(code), "该支付通道暂不可用");
		check(card != null && card.matches("\\d{13,19}"), "银行卡号有误");
		PayTx tx = new PayTx();
		tx.token = st.hex();
		tx.order = o;
		tx.cardNo = card;
		tx.channelCode = code;
		tx.bound = st.cards.get(card);
		tx.firstPay = tx.bound == null;
		st.txs.put(tx.token, tx);
		return ok("transToken", tx.token, "isFirstPay", tx.bound == null ? "1" : "0", "isSendMsg", "1",
				"telephone", tx.bound == null ? null : tx.bound.phone);
	}

	private static Object queryCardNo(Req r) {
		waiting(r.st, toLong(r.q("orderId")), r.q("orderTransCode"));
		String phone = r.q("telephone");
		check(isMobile(phone), "手机号码有误");
		List<Card> list = r.st.cards.values().stream().filter(c -> phone.equals(c.phone)).toList();
		return ok("cardList", list);
	}

	/** First payment: the card data "card|name|idNo|phone|validDate|cvn2|", then a code to that phone. */
	private static Object payOrder(Req r) {
		PayTx tx = tx(r.st, r.s("transToken"));
		check("0".equals(tx.order.status), "该订单已支付或已关闭");
		String[] f = (decrypt(r.s("cardInfo")) + "||||||").split("\\|", -1);
		check(f[0].equals(tx.cardNo), "卡号与所选银行卡不一致");
		check(filled(f[1]), "请输入姓名");
		check(f[2].matches("\\d{17}[\\dXx]|\\d{15}"), "身份证号码有误");
		check(isMobile(f[3]), "银行预留手机号有误");
		check(f[4].replace("/", "").matches("\\d{4}"), "有效期有误");
		check(f[5].matches("\\d{3}"), "CVN2码有误");
		tx.name = f[1];
		tx.idNo = f[2];
		tx.phone = f[3];
		tx.isBind = "1".equals(r.s("isBind")) ? "1" : "0";
		tx.firstPay = true;
		r.st.sendSms(tx.phone);
		return ok("message", "验证码已发送至" + maskPhone(tx.phone));
	}

	/** paySecond: a code to the bound card's phone; smsResend: the code again to the phone in use. */
	private static Object sendCode(Req r, boolean second) {
		PayTx tx = tx(r.st, r.path(1));
		check("0".equals(tx.order.status), "该订单已支付或已关闭");
		if (second) {
			check(tx.bound != null, "该银行卡尚未绑定，请填写银行卡信息");
			tx.phone = tx.bound.phone;
			tx.firstPay = false;
		}
		check(tx.phone != null, "请先获取验证码");
		r.st.sendSms(tx.phone);
		return ok("message", "验证码已发送至" + maskPhone(tx.phone));
	}

	private static Object payConfirm(Req r) {
		State st = r.st;
		PayTx tx = tx(st, r.s("transToken"));
		check(tx.phone != null, "请先获取验证码");
		check("0".equals(tx.order.status), "该订单已支付或已关闭");
		st.checkSms(tx.phone, r.s("smsCode"));
		if (tx.firstPay && "1".equals(tx.isBind)) {
			st.cards.put(tx.cardNo, new Card(tx.cardNo, bankOf(st, tx.cardNo), tx.name, tx.idNo, tx.phone));
		}
		st.pay(tx.order, tx.channelCode, tx.cardNo, tx.firstPay ? tx.name : tx.bound.name, LocalDateTime.now());
		st.txs.remove(tx.token);
		return ok("message", "支付成功");
	}
}
