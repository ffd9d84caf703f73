/*
 * Starts the app against ApiServer, waits, prints the screen's class and texts, and saves its
 * picture.
 */
package com.vallavex.qiye;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as the host would: the replacement server, then LoadImage, then the screen it
 * opens, whose titles and list rows are printed and whose picture is saved under target/.
 * Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		String data = System.getProperty("stub.data");
		// An unset or empty stub.data property means the default data.
		TestSupport.server(data == null || data.isEmpty() ? null : new File(data));
		Activity screen = TestSupport.start();
		// Give the page time to load and the start menu its two seconds to close.
		TestSupport.waitFor(() -> false, 4000);
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String line : TestSupport.texts(screen.getWindow().getDecorView())) {
			System.out.println(line);
		}
		File png = new File("target/start-screen.png");
		TestSupport.screenshot(screen, png);
		System.out.println("== picture: " + png.getPath());
	}
}
