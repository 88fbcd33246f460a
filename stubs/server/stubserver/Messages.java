/*
 * Part of the stand-in for the merchant server (stubs/server, contract in API.md): the system messages,
 * as a list in pages (newest first) and one by one.
 */
package stubserver;

import java.util.Comparator;
import java.util.List;

import static stubserver.MerchantServer.*;

final class Messages {
	private Messages() {
	}

	static void routes(MerchantServer s) {
		s.on("GET", "/ws/service/v1/authorization/systemMessage", true, Messages::list);
		s.on("GET", "/ws/service/v1/authorization/systemMessage/(\\d+)", true, Messages::one);
	}

	private static Object list(Req r) {
		List<Msg> all = r.st.msgs.stream().sorted(Comparator.comparing((Msg g) -> g.regTime)
				.thenComparing(g -> g.msgId).reversed()).toList();
		return ok("pageEntity", page(r, all, GSON::toJsonTree));
	}

	private static Object one(Req r) {
		Long id = Long.valueOf(r.path(1));
		for (Msg g : r.st.msgs) {
			if (g.msgId.equals(id)) {
				return ok("systemMessage", g);
			}
		}
		throw no("消息不存在");
	}
}
