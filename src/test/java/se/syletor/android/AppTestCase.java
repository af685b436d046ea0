/*
 * Before each test, newApp clears the app's static singletons and ORMLite's shared helper and
 * removes a categories file, so the next access builds them on the new application. Subclasses use
 * startServer, start and waitFor to reach the server, open screens and wait for background work.
 */
package se.syletor.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import listserver.ListServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.syletor.android.application.AppApplication;

/**
 * Runs each test on a new app: Robolectric gives a new application, and the app's own
 * process-wide singletons are dropped here so they are built again on it. The list server
 * stand-in runs in this JVM for the tests that start it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ListServer server;

	@Before
	public void newApp() throws Exception {
		AppApplication.listFacade = null;
		// These private fields are found by name, so renaming one in AppApplication makes every
		// test fail with NoSuchFieldException.
		setStatic(AppApplication.class, "userSharedPreferencesFacade", null);
		setStatic(AppApplication.class, "categeoriesDatabaseHelper", null);
		// The support library keeps one LocalBroadcastManager per process, bound to the context it
		// was first made with.
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		// The next getHelper then opens a new helper on this test's database.
		OpenHelperManager.setHelper(null);
		new File("/data/data/se.syletor.android/databases/autosuggest_and_categories_en_us.sqlite").delete();
	}

	/** Starts the list server stand-in, empty, for a test that talks to it. */
	protected ListServer startServer() {
		server = ListServer.start();
		// Tests count mails and pushes from zero, such as mails.size() == 1, so the server is
		// reset every time it is started.
		server.reset();
		return server;
	}

	/** Builds the activity and takes it through create, start and resume. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the main looper, with its clock, until the condition holds, while the app's requests
	 * run in the background.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 seconds of real time. Each round moves the main looper's clock on by
		// 100 ms, so a task delayed by one second runs after about ten rounds, and the 10 ms sleep
		// gives background threads real time.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
