/*
 * Builds and sets up MainTabActivity, lets pending answers arrive with settle(), then lays out the
 * window's decor view at a fixed 1080x1920 size. It prints every visible non-empty text found by a
 * depth-first walk, and draws the same view into a bitmap that is written out as a PNG file.
 */
package com.zalvevel.gathering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: starts the server stand-in, opens MainTabActivity, prints the texts on the
 * screen and saves a screenshot to target/start.png. Not part of the test suite (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
		View root = activity.getWindow().getDecorView();
		// Measure and layout must both run before the text walk and the draw, or the views have no
		// size; the 1080x1920 size matches the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not visible ends the walk there, so none of its children are printed,
		// even visible ones.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
