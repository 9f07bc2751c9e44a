/*
 * Drives Cocos2dxAndroidFile's static save, read and search calls inside a started AppActivity and
 * checks what reaches the native callbacks. The Native shadow keeps those results in static
 * fields. Saving twice must replace the content. Reading a missing file must answer an empty array
 * and create the file. A search reports each entry with 1 for a file and -1 for a folder.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;

import java.io.File;
import java.util.*;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cocos2dxAndroidFileTest.Native.class)
public class Cocos2dxAndroidFileTest {
	/** Plays the game's native side: keeps what Java hands to the callbacks. */
	@Implements(Cocos2dxAndroidFile.class)
	public static class Native {
		static byte[] read;
		/**
		 * A TreeSet keeps entries sorted, so comparing with the expected set ignores the order the
		 * search lists them in.
		 */
		static Set<String> found = new TreeSet<>();

		@Implementation
		protected static void readFileCallback(byte[] byteAry) {
			read = byteAry;
		}

		@Implementation
		protected static void filePatchSearchCallback(String[] nameAry, int[] fileAry, String[] pathAry) {
			// Clearing first makes a callback with empty arrays leave the set empty, which
			// aMissingFolderAnswersEmpty relies on. The set therefore holds only the latest
			// search.
			found.clear();
			for (int i = 0; i < nameAry.length; i++)
				found.add(nameAry[i] + " " + fileAry[i] + " " + pathAry[i]);
		}
	}

	@Test
	public void searchSaveAndReadGoThroughTheGameActivity() throws Exception {
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		File dir = new File(act.getCacheDir(), "game");
		new File(dir, "sub").mkdirs();
		File file = new File(dir, "save.dat");
		Cocos2dxAndroidFile.saveFile(file.getPath(), "a longer first text");
		// A shorter second text over a longer first one shows the file is truncated, not written
		// over in place.
		Cocos2dxAndroidFile.saveFile(file.getPath(), "second");
		Cocos2dxAndroidFile.readFile(file.getPath());
		assertEquals("second", new String(Native.read));

		Cocos2dxAndroidFile.callSearFile(dir.getPath());
		assertEquals(new TreeSet<>(Arrays.asList("save.dat 1 " + file.getAbsolutePath(),
				"sub -1 " + new File(dir, "sub").getAbsolutePath())), Native.found);

		File fresh = new File(dir, "new.dat");
		Cocos2dxAndroidFile.readFile(fresh.getPath());
		assertEquals(0, Native.read.length);
		assertTrue(fresh.exists());
		// each call's stream is closed by the next
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
	}

	@Test
	public void aMissingFolderAnswersEmpty() throws Exception {
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		File none = new File(act.getCacheDir(), "none");
		Cocos2dxAndroidFile.callSearFile(none.getPath());
		assertTrue(Native.found.isEmpty());
		// Cleared so an array left by an earlier read cannot pass the length check; this read must
		// call back itself.
		Native.read = null;
		Cocos2dxAndroidFile.readFile(new File(none, "save.dat").getPath());
		assertEquals(0, Native.read.length);
	}
}
