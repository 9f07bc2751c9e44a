/*
 * Starts AppActivity through Robolectric's full lifecycle with window focus and runs pending
 * main-looper tasks. It then prints the visible view tree to standard output. It checks that the
 * frame layout exists and that the GL surface view is a shown Cocos2dxGLSurfaceView, then pauses,
 * stops and destroys the activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android would (com.pelvenex.lib.CeltApplication from the manifest, then the
 * launcher AppActivity) and prints the views the screen shows. README's start command for the
 * game runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void startsAndShowsTheCocosView() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		controller.windowFocusChanged(true);
		// Runs work posted during setup and focus before any view is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		AppActivity activity = controller.get();
		System.out.println("Screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
		assertNotNull(activity.findViewById(com.telmevex.pandora.R.id.frame_layout));
		assertTrue(activity.getGLSurfaceView() instanceof Cocos2dxGLSurfaceView);
		assertTrue(activity.getGLSurfaceView().isShown());
		controller.pause().stop().destroy();
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level adds two spaces, so the printout's indentation mirrors the nesting.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
