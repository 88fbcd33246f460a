/*
 * Part of the stand-in for the merchant server (stubs/server, contract in API.md): orders (v1 and v2
 * registration, lists by status, detail, delete, certificate upload), the QR code, the WeChat result, the
 * payer's pay page, the pay channels and the images under /ws/images and /ws/upload.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.MerchantServer.*;

final class Orders {
	static final BigDecimal LIMIT = new BigDecimal("50000.00");
	static final Comparator<Order> NEWEST = Comparator.comparing((Order o) -> o.regTime)
			.thenComparing(o -> o.orderId).reversed();

	private Orders() {
	}

	static void routes(MerchantServer s) {
		s.on("POST", "/ws/service/v1/order/?", true, r -> register(r, "QT"));
		s.on("POST", "/ws/service/v2/order/?", true, r -> register(r, r.s("orderType")));
		s.on("GET", "/ws/service/v2/order/?", true, Orders::list);
		s.on("GET", "/ws/service/v1/order/(\\d+)", true, Orders::info);
		s.on("DELETE", "/ws/service/v1/order/(\\d+)", true, Orders::delete);
		s.on("PUT", "/ws/service/v1/order/?", true, Orders::certificate);
		s.on("POST", "/ws/service/v1/base/upload", true, Orders::upload);
		s.on("POST", "/ws/service/v1/order/qrcode", true, Orders::qrcode);
		s.on("GET", "/ws/service/v1/order/wechatResultQuery/(\\w+)", false, Orders::wechatResult);
		s.on("GET", "/ws/service/v1/base/payChannel", true, Orders::payChannels);
		s.on("GET", "/ws/pay/(\\w+)", false, Orders::payPage);
		s.on("GET", "/ws/images/qr_(\\w+)\\.png", false, Orders::qrImage);
		s.on("GET", "/ws/images/([A-Za-z]+)_(logo|bank)\\.(png|jpg)", false, Orders::placeholder);
		s.on("GET", "/ws/upload/([\\w.-]+)", false, r -> {
			byte[] b = r.st.uploads.get(r.path(1));
			return b == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "image/jpeg", b);
		});
	}

	private static Object register(Req r, String type) {
		State st = r.st;
		String name = r.s("orderName");
		BigDecimal amount = r.amount("amount");
		type = type == null ? "QT" : type;
		check("QT".equals(type) || "WX".equals(type), "订单类型有误");
		check(filled(name), "请输入商品名称");
		check(amount != null && amount.signum() > 0 && amount.stripTrailingZeros().scale() <= 2, "请输入正确的金额");
		check(amount.compareTo(LIMIT) <= 0, "单笔金额不能超过" + LIMIT + "元");
		if ("WX".equals(type)) {
			Channel wx = st.channel("WX");
			check("1".equals(st.m.supportWechat) && wx != null && "1".equals(wx.status), "商户未开通微信支付");
		}
		Order o = st.newOrder(name, amount, r.s("remark"), type, LocalDateTime.now());
		return share(r, ok("order", obj("orderId", o.orderId, "orderCode", o.orderCode, "orderTransCode", o.orderTransCode,
				"orderName", o.orderName, "amount", o.amount, "remark", o.remark, "merchantId", st.m.merchantId)), o);
	}

	/** Adds wapUrl, wechatShare and the SMS share line (message) of an order. */
	private static JsonObject share(Req r, JsonObject out, Order o) {
		String url = r.base() + "/ws/pay/" + o.orderCode, shop = r.st.m.merchantName;
		return with(out, "wapUrl", url, "wechatShare", obj("url", url, "title", shop + "向您收款",
				"description", o.orderName + "，金额" + o.amount + "元"),
				"message", "【" + shop + "】您有一笔" + o.amount + "元的订单（" + o.orderName + "）待支付，请打开 " + url + " 完成付款");
	}

	/** The ViewOrderBase fields. */
	private static JsonObject base(Order o) {
		return obj("orderId", o.orderId, "orderCode", o.orderCode, "amount", o.amount, "regTime", o.regTime,
				"status", o.status, "channelCode", o.channelCode, "uploadFlag", o.uploadFlag);
	}

	private static Object list(Req r) {
		String status = r.q("status"), from = day(r.q("startTime")), to = day(r.q("endTime"));
		List<Order> hit = r.st.orders.stream()
				.filter(o -> filled(status) ? status.equals(o.status) : !"5".equals(o.status))
				.filter(o -> from == null || o.regTime.substring(0, 10).compareTo(from) >= 0)
				.filter(o -> to == null || o.regTime.substring(0, 10).compareTo(to) <= 0)
				.sorted(NEWEST).toList();
		return ok("totalAmount", sum(hit.stream().map(o -> o.amount).toList()), "totalNum", (long) hit.size(),
				"pageEntity", page(r, hit, Orders::base));
	}

	private static String day(String v) {
		return filled(v) ? v.substring(0, Math.min(10, v.length())) : null;
	}

	private static Order find(State st, Long id) {
		Order o = id == null ? null : st.order(id);
		check(o != null, "订单不存在");
		return o;
	}

	private static Order byCode(State st, String code) {
		return st.orders.stream().filter(o -> o.orderCode.equals(code) && !"5".equals(o.status)).findFirst().orElse(null);
	}

	private static Object info(Req r) {
		Order o = find(r.st, Long.valueOf(r.path(1)));
		Channel c = r.st.channel(o.channelCode);
		return share(r, ok("orderInfo", with(base(o), "orderName", o.orderName, "remark", o.remark,
				"orderTransCode", o.orderTransCode, "merchantId", r.st.m.merchantId, "merchantName", r.st.m.merchantName,
				"fee", o.fee, "fromAccount", o.fromAccount, "transRegTime", o.transRegTime,
				"channelName", c == null || !"1".equals(o.status) ? null : c.channelName, "trueName", o.trueName,
				"uploadImg", o.uploadImg)), o);
	}

	private static Object delete(Req r) {
		Order o = find(r.st, Long.valueOf(r.path(1)));
		check("0".equals(o.status), "只能删除待支付的订单");
		o.status = "5";
		return ok("message", "删除成功");
	}

	private static Object upload(Req r) {
		String name = r.s("name"), data = r.s("base64String");
		check(filled(data), "上传文件为空");
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw no("上传文件有误");
		}
		try {
			check(ImageIO.read(new java.io.ByteArrayInputStream(bytes)) != null, "上传文件不是图片");
		} catch (IOException e) {
			throw no("上传文件不是图片");
		}
		String file = name == null ? "" : name.replaceAll("[^\\w-]", "");
		file = (file.isEmpty() ? "upload" + (r.st.uploads.size() + 1) : file) + ".jpg";
		r.st.uploads.put(file, bytes);
		return ok("message", "上传成功", "imageUrl", "/ws/upload/" + file);
	}

	private static Object certificate(Req r) {
		Order o = find(r.st, r.id("orderId"));
		String img = r.s("uploadImg");
		check("1".equals(o.status) && !"0".equals(o.uploadFlag), "该订单无需上传凭证");
		check(img != null && img.startsWith("/ws/upload/") && r.st.uploads.containsKey(img.substring(11)), "凭证图片不存在");
		o.uploadImg = img;
		o.uploadFlag = "2";
		return ok("message", "凭证上传成功");
	}

	private static Object qrcode(Req r) {
		Order o = find(r.st, r.id("orderId"));
		check(o.orderTransCode.equals(r.s("orderTransCode")), "订单不存在");
		check("0".equals(o.status), "该订单不是待支付订单");
		return ok("message", r.base() + "/ws/images/qr_" + o.orderCode + ".png");
	}

	private static Object qrImage(Req r) throws Exception {
		Order o = byCode(r.st, r.path(1));
		if (o == null) {
			return new Raw(404, "text/plain", new byte[0]);
		}
		BitMatrix m = new QRCodeWriter().encode(r.base() + "/ws/pay/" + o.orderCode, BarcodeFormat.QR_CODE, 300, 300,
				Map.of(EncodeHintType.MARGIN, 1));
		return new Raw(200, "image/png", png(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0 : 0xFFFFFF));
	}

	private static Object wechatResult(Req r) {
		Order o = byCode(r.st, r.path(1));
		if (o == null) {
			return env("01", "订单不存在");
		}
		return "1".equals(o.status) ? ok("message", "支付成功") : env("01", "等待支付");
	}

	/** The payer's side: opening the page pays the order (WX for a WeChat order, else YB). */
	private static Object payPage(Req r) {
		Order o = byCode(r.st, r.path(1));
		String text;
		if (o == null) {
			text = "订单不存在";
		} else if (!"0".equals(o.status)) {
			text = "该订单已支付";
		} else {
			boolean wx = "WX".equals(o.orderType);
			r.st.pay(o, wx ? "WX" : "YB", null, wx ? "微信用户" : null, LocalDateTime.now());
			text = "支付成功：" + r.st.m.merchantName + "，" + o.orderName + "，" + o.amount + "元";
		}
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>付款</title></head><body><p>" + text
				+ "</p></body></html>";
		return new Raw(o == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
	}

	private static Object payChannels(Req r) {
		JsonArray list = new JsonArray();
		for (Channel c : r.st.channels) {
			if ("1".equals(c.status)) {
				list.add(with(GSON.toJsonTree(c).getAsJsonObject(), "logo", c.logo));
			}
		}
		return ok("remark1", "银行卡收款金额超过1000元需上传交易凭证", "remark2", "收款资金T+1日结算至您的结算卡",
				"paychannelList", list);
	}

	/** {channel}_logo.png and {channel}_bank.jpg: plain pictures in the channel's colour (one band a supported bank). */
	private static Object placeholder(Req r) throws IOException {
		Channel c = r.st.channel(r.path(1));
		if (c == null) {
			return new Raw(404, "text/plain", new byte[0]);
		}
		int color = "WX".equals(c.channelCode) ? 0x2BAD13 : 0x1E6FD9;
		if ("logo".equals(r.path(2))) {
			return new Raw(200, "image/png", png(96, 96, (x, y) -> color));
		}
		int bands = r.st.banks.size();
		return new Raw(200, "image/png", png(480, 24 * bands, (x, y) -> y / 24 % 2 == 0 ? color : 0xFFFFFF));
	}

	/** A PNG whose pixel (x, y) has the colour rgb(x, y). */
	static byte[] png(int w, int h, IntBinaryOperator rgb) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, rgb.applyAsInt(x, y));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
