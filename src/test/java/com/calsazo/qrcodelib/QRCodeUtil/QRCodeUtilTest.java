/*
 * Runs under Robolectric and checks two things: each createQRCodeBitmap overload returns a square
 * bitmap of the requested size that readQrCode decodes back to CODE, and empty or null content or
 * a zero size gives null.
 */
package com.calsazo.qrcodelib.QRCodeUtil;

import static com.calsazo.fengtaiwhxf.AppHarness.readQrCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {
	private static final String CODE = "FT0002A";

	/**
	 * Checks that the width and height both equal size before decoding, so a wrongly sized bitmap
	 * fails even if it still scans.
	 */
	private static String decode(Bitmap bitmap, int size) throws Exception {
		assertEquals(size, bitmap.getWidth());
		assertEquals(size, bitmap.getHeight());
		return readQrCode(bitmap);
	}

	/**
	 * A plain 40 by 40 image, used as the Bitmap argument of the two overloads that take one.
	 */
	private static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void everyFormGivesASquareCodeOfTheSizeThatReadsBack() throws Exception {
		assertEquals(CODE, decode(QRCodeUtil.createQRCodeBitmap(CODE, 200), 200));
		assertEquals(CODE, decode(QRCodeUtil.createQRCodeBitmap(CODE, 240, Color.rgb(20, 40, 120), Color.rgb(250, 240, 200)), 240));
		assertEquals(CODE, decode(QRCodeUtil.createQRCodeBitmap(CODE, 300, solid(Color.RED), 0.2f), 300));
		assertEquals(CODE, decode(QRCodeUtil.createQRCodeBitmap(CODE, 260, solid(Color.rgb(0, 60, 0))), 260));
	}

	@Test
	public void emptyContentOrNoSizeGivesNull() {
		assertNull(QRCodeUtil.createQRCodeBitmap("", 200));
		assertNull(QRCodeUtil.createQRCodeBitmap(null, 200));
		assertNull(QRCodeUtil.createQRCodeBitmap(CODE, 0));
	}
}
