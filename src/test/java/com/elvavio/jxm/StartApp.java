package com.elvavio.jxm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elvavio.jxm.aty.StartAty;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the stand-in server beside the app, StartAty launched as the launcher would,
 * the screen it opens written to target/start.png. Not part of the test run (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Printing the API address lets a reader call the same server by hand while the run is
		// shown.
		System.out.println("lending server: " + TestServer.get().api());
		StartAty start = Robolectric.buildActivity(StartAty.class).setup().get();
		// Advances the main looper's clock by two seconds, so StartAty's delayed hand-off fires
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(start).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> shown = (Class<? extends Activity>) Class.forName(
				next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(shown, next).setup().get();
		// Twenty rounds of 50 ms real sleep plus 100 ms of looper time give network replies about
		// one real second and posted or delayed UI work two looper seconds to finish before the
		// capture.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw produce real pixels instead of an empty bitmap.
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// For PNG the quality argument is ignored, as the format is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(shown.getSimpleName() + " shown, screenshot: " + png.getAbsolutePath());
	}
}
