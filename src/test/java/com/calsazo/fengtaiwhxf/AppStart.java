/*
 * Runs the app end to end under Robolectric. It resets the backend, launches the entry activity
 * and follows it to MainPageActivity, then waits until a home tile has its picture. It then draws
 * the window's decor view into a bitmap, writes it to target/home.png and prints the screen's
 * class name and every non-empty text on it.
 */
package com.calsazo.fengtaiwhxf;

import static com.calsazo.fengtaiwhxf.AppHarness.follow;
import static com.calsazo.fengtaiwhxf.AppHarness.freshBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.launch;
import static com.calsazo.fengtaiwhxf.AppHarness.waitUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app under Robolectric as its host would, from the
 * launcher activity to the home page, draws that screen to target/home.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		freshBackend();
		Activity start = launch();
		MainPageActivity home = follow(start, MainPageActivity.class);
		final ImageView lastTile = (ImageView) home.findViewById(R.id.mainpage_item9);
		// Waiting for this tile's drawable keeps the capture from being taken before its picture
		// is set, which would leave a blank tile in the PNG.
		waitUntil("the home page and its pictures", () -> lastTile.getDrawable() != null);

		View root = home.getWindow().getDecorView();
		// The decor view has already been laid out under the configured qualifiers, so its width
		// and height size the bitmap; ARGB_8888 keeps full colour with alpha.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + home.getClass().getSimpleName());
		printTexts(root);
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first and prints each TextView whose text is non-empty, indented
	 * by two spaces. Empty TextViews and views of any other kind print nothing.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
