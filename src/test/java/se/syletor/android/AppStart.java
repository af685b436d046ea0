/*
 * Runs the launcher in Robolectric and follows the intent it starts to build the next screen. It
 * lays that screen out at a fixed size, saves a PNG of it and prints every visible text, depth
 * first.
 */
package se.syletor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import se.syletor.android.ui.activity.ApplicationLaunchActivity;

/**
 * Not a test: `mvn -Pstart test` starts the app from its launcher with the list server stand-in
 * running, draws the screen the launcher opens into target/start.png and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		startServer();
		Robolectric.buildActivity(ApplicationLaunchActivity.class).setup();
		// The launcher finishes itself, so the screen to draw is the activity it asked to start,
		// read from the application's shadow.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		View root = screen.getWindow().getDecorView();
		// Measure and layout must come before draw, and the exact 480 by 800 sizes make the view
		// match the bitmap created below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + type.getSimpleName() + ", drawn to target/start.png. Its texts:");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// Only shown TextViews that hold text are printed; buttons and edit fields are TextViews
		// too, so their labels and contents appear.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
