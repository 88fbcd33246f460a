/*
 * Part of the stand-in for the merchant server (stubs/server, contract in API.md): the wallet — balances
 * per channel, the withdrawals of a channel in pages, a new withdrawal (T+0 / T+1) and its cancellation.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.MerchantServer.*;

/**
 * Registers the wallet routes and works out every figure on each request from st.orders and
 * st.withdraws, filtered by channel code, with no totals kept between calls. The withdrawable
 * amount is the channel balance less pending or settling withdrawals and less paid orders that
 * still await upload. For T+0 it is also capped by the day limit minus today's T+0 withdrawals
 * whose status is not 2. A withdrawal must fit within that amount and be larger than its fee. Only
 * status 0 withdrawals can be cancelled, and cancelling removes them.
 */
final class Wallet {
	/** T+1 costs a flat fee; T+0 a rate (at least the flat fee) and at most T0_DAY_LIMIT a day. */
	static final BigDecimal T1_FEE = new BigDecimal("2.00"), T0_RATE = new BigDecimal("0.005"),
			T0_DAY_LIMIT = new BigDecimal("50000.00");

	private Wallet() {
	}

	static void routes(MerchantServer s) {
		s.on("GET", "/ws/service/v1/withdraw/channelBalance", true, r -> {
			JsonArray list = new JsonArray();
			r.st.channels.forEach(c -> list.add(balance(r.st, c)));
			return ok("accountBalance", list);
		});
		s.on("GET", "/ws/service/v1/withdraw/?", true, Wallet::list);
		s.on("POST", "/ws/service/v1/withdraw/?", true, Wallet::withdraw);
		s.on("DELETE", "/ws/service/v1/withdraw/(\\d+)", true, Wallet::cancel);
	}

	private static List<Order> orders(State st, Channel c, Predicate<Order> p) {
		return st.orders.stream().filter(o -> c.channelCode.equals(o.channelCode) && p.test(o)).toList();
	}

	private static BigDecimal net(List<Order> orders) {
		return sum(orders.stream().map(o -> o.amount.subtract(o.fee)).toList());
	}

	private static BigDecimal withdrawn(State st, Channel c, Predicate<Withdraw> p) {
		return sum(st.withdraws.stream().filter(w -> c.channelCode.equals(w.channelCode) && p.test(w))
				.map(w -> w.withdrawAmount).toList());
	}

	/** Pending and settling withdrawals are locked. */
	private static BigDecimal withdrawLock(State st, Channel c) {
		return withdrawn(st, c, w -> "0".equals(w.status) || "3".equals(w.status));
	}

	/** Paid card orders that still need their certificate are locked. */
	private static BigDecimal transLock(State st, Channel c) {
		return net(orders(st, c, o -> "1".equals(o.status) && "1".equals(o.uploadFlag)));
	}

	/** What may be withdrawn now: T+1 the balance less the locks; T+0 that, within today's T+0 limit. */
	private static BigDecimal available(State st, Channel c, String type) {
		BigDecimal free = c.balance.subtract(withdrawLock(st, c)).subtract(transLock(st, c)).max(ZERO);
		if ("1".equals(type)) {
			return free;
		}
		String today = LocalDate.now().toString();
		BigDecimal used = withdrawn(st, c, w -> "0".equals(w.withdrawType) && !"2".equals(w.status)
				&& w.creTime.startsWith(today));
		return free.min(T0_DAY_LIMIT.subtract(used)).max(ZERO);
	}

	/** A ViewAccountBalance. */
	private static JsonObject balance(State st, Channel c) {
		List<Order> paid = orders(st, c, o -> "1".equals(o.status));
		String yesterday = LocalDate.now().minusDays(1).toString();
		return obj("id", c.balanceId, "channelName", c.channelName, "channelCode", c.channelCode,
				"accountId", st.m.merchantId, "channelId", c.channelId, "balance", money(c.balance),
				"totalIncome", net(paid), "totalWithdraw", withdrawn(st, c, w -> "1".equals(w.status)),
				"totalFee", sum(paid.stream().map(o -> o.fee).toList()),
				"totalTransnum", (long) orders(st, c, o -> !"0".equals(o.status) && !"5".equals(o.status)).size(),
				"totalSuccessnum", (long) paid.size(), "totalFailnum", (long) orders(st, c, o -> "3".equals(o.status)).size(),
				"withDrawLockAmount", withdrawLock(st, c), "transLockAmount", transLock(st, c),
				"yesterdayAmount", net(paid.stream().filter(o -> o.transRegTime.startsWith(yesterday)).toList()),
				"tzeroAvailableAmount", available(st, c, "0"));
	}

	private static Object list(Req r) {
		String code = r.q("channelCode");
		List<Withdraw> hit = r.st.withdraws.stream().filter(w -> !filled(code) || code.equals(w.channelCode))
				.sorted(Comparator.comparing((Withdraw w) -> w.creTime).thenComparing(w -> w.id).reversed()).toList();
		return ok("pageEntity", page(r, hit, GSON::toJsonTree));
	}

	private static Object withdraw(Req r) {
		State st = r.st;
		r.merchantOnly();
		Long id = r.id("accountBalanceId");
		Channel c = st.channels.stream().filter(x -> x.balanceId.equals(id)).findFirst().orElseThrow(() -> no("结算账户不存在"));
		check(st.m.withdrawPwd.equals(decrypt(r.s("accountPwd"))), "结算密码错误");
		String type = r.s("withDrawType");
		check("0".equals(type) || "1".equals(type), "提现类型有误");
		BigDecimal amount = r.amount("withDrawAmount");
		check(amount != null && amount.signum() > 0 && amount.stripTrailingZeros().scale() <= 2, "请输入正确的提现金额");
		check(amount.compareTo(available(st, c, type)) <= 0, "可提现金额不足");
		BigDecimal fee = "1".equals(type) ? T1_FEE : money(amount.multiply(T0_RATE)).max(T1_FEE);
		check(amount.compareTo(fee) > 0, "提现金额不足以支付手续费" + fee + "元");
		st.newWithdraw(c, amount, fee, type, "0", LocalDateTime.now());
		return ok("message", "提现申请已提交");
	}

	private static Object cancel(Req r) {
		r.merchantOnly();
		Long id = Long.valueOf(r.path(1));
		Withdraw w = r.st.withdraws.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> no("提现记录不存在"));
		check("0".equals(w.status), "只能取消处理中的提现申请");
		r.st.withdraws.remove(w);
		return ok("message", "已取消提现申请");
	}
}
