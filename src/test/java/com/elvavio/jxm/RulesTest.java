/*
 * Checks StringUtil's validators and formatters against fixed examples. It also shows QRCodeDialog
 * over a LoginAty and reads its QR code back with ZXing. Native graphics mode gives the dialog's
 * bitmap real pixels, which the decoder needs to find the code.
 */
package com.elvavio.jxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.elvavio.jxm.aty.LoginAty;
import com.elvavio.jxm.dialog.QRCodeDialog;
import com.elvavio.jxm.utils.StringUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The formats the forms check, and the QR code that the share sheet shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	@Test
	public void passwordFormats() {
		// Login passwords must mix letters and digits within a length range: 3 characters are too
		// few and 17 too many, while 6 pass.
		assertTrue(StringUtil.isValidPassword("abc123"));
		assertFalse(StringUtil.isValidPassword("abcdef"));
		assertFalse(StringUtil.isValidPassword("123456"));
		assertFalse(StringUtil.isValidPassword("ab1"));
		assertFalse(StringUtil.isValidPassword("abcdefgh123456789"));

		// Money passwords are expected to be exactly six digits: five digits fail, and so does any
		// letter.
		assertTrue(StringUtil.isValidMoneyPassword("123456"));
		assertFalse(StringUtil.isValidMoneyPassword("12345"));
		assertFalse(StringUtil.isValidMoneyPassword("12345a"));
	}

	@Test
	public void phoneAndMoneyFormats() {
		// The middle four digits of an 11-digit phone become asterisks, and null gives an empty
		// string.
		assertEquals("138****8000", StringUtil.formatPhone("13812348000"));
		assertEquals("", StringUtil.formatPhone(null));
		// Digits are grouped in threes with commas, and numbers under 1,000 get no separator.
		assertEquals("1,234,567", StringUtil.num2money(1234567L));
		assertEquals("500", StringUtil.num2money(500L));
	}

	@Test
	public void qrCodeDialogEncodesItsUrl() throws Exception {
		LoginAty host = Robolectric.buildActivity(LoginAty.class).setup().get();
		QRCodeDialog dialog = new QRCodeDialog();
		Bundle args = new Bundle();
		args.putString("url", "http://127.0.0.1/index.html#index?invitecode=ABC");
		dialog.setArguments(args);
		dialog.show(host.getSupportFragmentManager(), "qr");
		// Idling runs the pending fragment transaction, so the dialog's view and image exist.
		shadowOf(Looper.getMainLooper()).idle();

		ImageView iv = (ImageView) dialog.getView().findViewById(R.id.qrcode_iv);
		Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The pixels are copied out as ARGB ints for RGBLuminanceSource. HybridBinarizer then
		// reduces them to black and white for the reader.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals("http://127.0.0.1/index.html#index?invitecode=ABC", text);
	}
}
