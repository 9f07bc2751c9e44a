package com.example.celtsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the demo as Android would (its Application, then MainActivity) and prints the menu it
 * shows. README's start command for the demo runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "demo/AndroidManifest.xml") // src/main/demo/AndroidManifest.xml, copied by the build
public class DemoStartTest {

	@Test
	public void startsAndShowsTheMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) shadowOf(activity).getContentView();
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("Screen: " + activity.getClass().getName() + ", toast: " + ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			System.out.println("  " + i + ". " + menu.getAdapter().getItem(i));
		}
		assertEquals(CeltApplication.class, activity.getApplication().getClass()); // from the demo's manifest
		assertEquals(16, menu.getAdapter().getCount());
		assertEquals("初始化成功！", ShadowToast.getTextOfLatestToast());
	}
}
