// Part of the stand-in lending server (see LendingServer), written from the app's calls.
package lendingserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Draws a captcha answer into a PNG. The letters come from a small 5x7 pixel font held here, so
 * no system font is needed (headless machines often have none).
 */
final class Captcha {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final String CHARS = "23456789ACDEFHJKMNPRTUVWXY";
	/** Seven rows per character, one base-32 digit per row, leftmost column = bit 4. */
	private static final String[] GLYPHS = ("EH1248V U11E11U 26AIV22 VGU11HE 68GUHHE V124888 EHHEHHE "
			+ "EHHF12C EHHVHHH EHGGGHE UHHHHHU VGGUGGV VGGUGGG HHHVHHH 72222IC HIKOKIH HRLLHHH HHPLJHH "
			+ "UHHUGGG UHHUKIH V444444 HHHHHHE HHHHHA4 HHHLLLA HHA4AHH HHA4444").split(" ");
	private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUV";
	private static final int CELL = 4;

	private Captcha() {
	}

	/** Characters this font can draw, for answers. */
	static String alphabet() {
		return CHARS;
	}

	static byte[] png(String text, Random random) {
		int width = 16 + text.length() * 28;
		int height = 44;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(240, 236, 228));
		g.fillRect(0, 0, width, height);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
			g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
		}
		for (int i = 0; i < text.length(); i++) {
			int glyph = CHARS.indexOf(Character.toUpperCase(text.charAt(i)));
			if (glyph < 0) {
				continue;
			}
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(120)));
			int x0 = 10 + i * 28 + random.nextInt(5);
			int y0 = 4 + random.nextInt(10);
			String rows = GLYPHS[glyph];
			for (int row = 0; row < 7; row++) {
				int bits = DIGITS.indexOf(rows.charAt(row));
				for (int col = 0; col < 5; col++) {
					if ((bits & (16 >> col)) != 0) {
						g.fillRect(x0 + col * CELL, y0 + row * CELL, CELL, CELL);
					}
				}
			}
		}
		for (int i = 0; i < 120; i++) {
			image.setRGB(random.nextInt(width), random.nextInt(height), random.nextInt(0xffffff));
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
