/*
 * Exercises the order detail screen, opened from rows of the trading records through
 * OrderHistoryActivityTest's helpers. Gallery is a content provider registered partway through a
 * test under the media authority. It answers any query with one row whose DATA column is the file
 * at Gallery.path, so a picked content URI resolves to a picture the test wrote. The certificate
 * test picks that picture through the detail's option dialog, uploads it and fetches what the
 * server stored. The other tests check the paid and waiting layouts, and the waiting order's
 * payment and delete actions.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.activity.OrderHistoryActivityTest.openRow;
import static com.evsarel.merchants.activity.OrderHistoryActivityTest.rows;
import static com.evsarel.merchants.TestSupport.text;
import static com.evsarel.merchants.activity.OrderHistoryActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.bean.OrderInfoResp;
import com.evsarel.merchants.bean.ViewOrderBase;
import com.evsarel.merchants.util.HttpRequestInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	private OrderHistoryActivity records;
	private XListView list;

	@Before
	public void setUp() {
		records = OrderHistoryActivityTest.openRecords();
		list = records.findViewById(R.id.tab_content);
	}

	/** The device's media store as the gallery leaves it: every picture is the one file at path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance; the test must set it before a
		 * pick.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Index of the first row that does (or does not) ask for a certificate. */
	private int rowNeedingCertificate(boolean needed) {
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// A visible upload hint marks an order that still needs a certificate; needed chooses
			// which state to look for.
			if ((rows.get(i).findViewById(R.id.uploading_text_hint).getVisibility() == View.VISIBLE) == needed) {
				return i;
			}
		}
		// Thrown instead of returning an index, so a seed without such an order fails here with a
		// clear message.
		throw new AssertionError("no such order");
	}

	private static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	/** Picks the gallery's picture 7 for the first certificate; returns the latest dialog after. */
	private static Dialog pickFromGallery(OrderDetailActivity detail) {
		detail.findViewById(R.id.img_one_layout).performClick();
		ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Position 1 of the option list is the local picture upload; its view is drawn to check
		// the label before clicking.
		assertEquals("本地图片上传", text(options.getAdapter().getView(1, null, options), R.id.tv_city));
		options.performItemClick(null, 1, 1);
		// The option starts an ACTION_PICK for result, which is answered by hand with the content
		// URI of image 7.
		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// If the URI resolved, this is the confirm dialog with its OK button; otherwise it is a
		// dialog without one.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void paidOrderWithoutCertificateShowsItsPaymentOnly() {
		OrderDetailActivity detail = openRow(records, list, rowNeedingCertificate(false));
		assertEquals("已收款", text(detail, R.id.status_name));
		assertEquals(View.VISIBLE, visibility(detail, R.id.payment_time_layout));
		assertFalse(text(detail, R.id.payment_type).isEmpty());
		assertEquals(View.GONE, visibility(detail, R.id.upload_flag));
		assertEquals(View.GONE, visibility(detail, R.id.wait_menu_layout));
	}

	/**
	 * Native graphics make Bitmap compression and decoding real, so both the PNG written here and
	 * the uploaded JPEG are genuine images.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void paidCardOrderOverAThousandTakesAPictureFromTheGalleryAsCertificate() throws Exception {
		int index = rowNeedingCertificate(true);
		OrderDetailActivity detail = openRow(records, list, index);
		assertEquals(View.VISIBLE, visibility(detail, R.id.upload_flag));
		assertEquals("银行卡支付", text(detail, R.id.payment_type));
		// as the re-login opens it: by the order's id alone
		long id = ((ViewOrderBase) detail.getIntent().getSerializableExtra("order_base")).getOrderId();
		// isOrdered, with ordered set to the id, makes the screen load the order from its id
		// rather than from a passed order_base.
		detail = TestSupport.start(new Intent(detail, OrderDetailActivity.class).putExtra("isOrdered", true).putExtra("ordered", id));
		TestSupport.idle();

		File picture = new File(detail.getCacheDir(), "receipt.png");
		// 1200 × 1800, so that the stored width can be shown to have shrunk.
		Bitmap photo = Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Set before either pick; the provider is not registered yet, so the first pick cannot
		// resolve the URI.
		Gallery.path = picture.getPath();
		// a picture that the media store cannot resolve yet is refused, not offered for upload
		assertNull(pickFromGallery(detail).findViewById(R.id.dialog_btn_ok));
		assertEquals("读取照片错误,请重先选择照片", TestSupport.lastToast());
		Robolectric.setupContentProvider(Gallery.class, "media");

		pickFromGallery(detail).findViewById(R.id.dialog_btn_ok).performClick();
		TestSupport.idle();

		assertEquals("凭证上传成功", TestSupport.lastToast());
		assertEquals(View.GONE, visibility(detail, R.id.img_text));
		assertNotNull(((ImageView) detail.findViewById(R.id.other_img)).getDrawable());
		// The upload button is disabled once the certificate is stored.
		assertFalse(detail.findViewById(R.id.sure_upload_btn).isEnabled());
		// Every dialog shown during the flow must have been dismissed by now.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse("left open: " + dialog, dialog.isShowing());
		}
		// the server holds the picture as a smaller JPEG
		byte[] stored;
		try (InputStream in = new URL(HttpRequestInfo.IP_ADDRESS + "/ws/upload/receipt.jpg").openStream()) {
			stored = in.readAllBytes();
		}
		// Byte 1 of a JPEG is the D8 of its FF D8 start marker, which shows the server received a
		// JPEG and not the PNG.
		assertEquals(0xD8, stored[1] & 0xFF);
		BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(stored));
		// A width below 1200 shows the picture was scaled down before upload; on failure, the
		// message carries the width.
		assertTrue(image.getWidth() + "px", image.getWidth() < 1200);

		OrderDetailActivity again = openRow(records, list, index);
		assertEquals(View.VISIBLE, visibility(again, R.id.upload_flag));
		// Reopened, the order keeps its upload flag but no longer offers the upload buttons.
		assertEquals(View.GONE, visibility(again, R.id.button_layout));
		// The picture arrives after the screen opens, so this polls up to 100 × 50 ms, about 5 s,
		// idling each time until img_text hides.
		for (int i = 0; i < 100 && visibility(again, R.id.img_text) != View.GONE; i++) {
			Thread.sleep(50);
			TestSupport.idle();
		}
		assertEquals("the attached picture is shown", View.GONE, visibility(again, R.id.img_text));
	}

	@Test
	public void waitingOrderGoesToPaymentAndCanBeDeleted() {
		// The right tab lists the waiting orders.
		records.findViewById(R.id.tab_right).performClick();
		TestSupport.idle();
		String code = text(rows(list).get(0), R.id.order_code);
		OrderDetailActivity detail = openRow(records, list, 0);
		assertEquals("待收款", text(detail, R.id.status_name));
		assertEquals(View.GONE, visibility(detail, R.id.payment_time_layout));
		assertEquals(View.VISIBLE, visibility(detail, R.id.wait_menu_layout));

		detail.findViewById(R.id.goto_payment).performClick();
		Intent pay = shadowOf(detail).getNextStartedActivity();
		// Payment goes to the cashier screen with the order's info, whose code matches the row's
		// code.
		assertEquals(CashierDeskWayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(code, ((OrderInfoResp) pay.getSerializableExtra("order_info")).getOrderInfo().getOrderCode());

		detail.findViewById(R.id.delete_order).performClick();
		TestSupport.idle();
		assertEquals(detail.getString(R.string.delete_ok), TestSupport.lastToast());
		assertTrue(detail.isFinishing());
		// Deleting removes one of the 3 waiting orders and updates the count above the list.
		assertEquals(2, rows(list).size());
		assertEquals("待收款笔数：2", text(records, R.id.order_histery_income));
	}
}
