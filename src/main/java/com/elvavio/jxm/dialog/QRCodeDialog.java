package com.elvavio.jxm.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.utils.DensityUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the "url" argument as a QR code (black on white). An empty url shows no image. A tap on
 * the code closes the dialog.
 */
public class QRCodeDialog extends BaseDialog {
	private ImageView ivQRCode;

	public QRCodeDialog() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_qrcode, container, false);
		ivQRCode = (ImageView) view.findViewById(R.id.qrcode_iv);
		// Callers must set arguments with a "url" string; without arguments, getArguments()
		// returns null.
		String url = getArguments().getString("url");
		// zxing refuses empty contents, so an empty link simply leaves the image blank.
		if (!TextUtils.isEmpty(url)) {
			// A 220 dp code inside the 260 dp window set in onResume, leaving a border around it.
			Bitmap bitmap = createQRCode(url, DensityUtil.dip2px(getContext(), 220));
			if (bitmap != null) {
				ivQRCode.setImageBitmap(bitmap);
			}
		}
		ivQRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fixed 260 x 260 dp window, applied on every resume over the dialog's default size.
		int dialogWidth = DensityUtil.dip2px(getContext(), 260);
		int dialogHeight = DensityUtil.dip2px(getContext(), 260);
		getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
	}

	/**
	 * Encodes content into a size x size bitmap; null if zxing cannot encode it.
	 */
	private static Bitmap createQRCode(String content, int size) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8, so non-ASCII characters in the url are encoded as such.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A quiet zone of one module instead of zxing's wider default.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			// The size is read back from the matrix rather than assumed to equal size.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major order: with width 220, pixel x 3, y 2 sits at index 2 * 220 + 3 =
					// 443.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			// Null makes onCreateView leave the image empty.
			return null;
		}
	}
}
