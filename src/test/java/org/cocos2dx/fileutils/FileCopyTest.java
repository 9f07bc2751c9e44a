/*
 * Checks AppActivity's static copyFile and moveFile on real files in a JUnit temporary folder. A
 * missing source must fail without creating the target's folders. A copy must create nested
 * folders, fully replace a longer existing target and keep the source. A move must leave only the
 * target.
 */
package org.cocos2dx.fileutils;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lua.AppActivity;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileCopyTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void copyAndMoveMakeTheFolderAndReplaceTheTarget() throws Exception {
		File src = tmp.newFile("a.txt");
		Files.write(src.toPath(), "new".getBytes());
		File missing = new File(tmp.getRoot(), "none.txt");
		File copy = new File(tmp.getRoot(), "x/y/b.txt");
		assertFalse(AppActivity.copyFile(missing.getPath(), copy.getPath()));
		assertFalse(AppActivity.moveFile(missing.getPath(), copy.getPath()));
		// Both failing calls must leave x/y uncreated, so folders may be made only once the source
		// is found.
		assertFalse(copy.getParentFile().exists());

		assertTrue(AppActivity.copyFile(src.getPath(), copy.getPath()));
		assertEquals("new", read(copy));
		// A longer old body checks truncation: writing "new" over "older and longer" in place
		// would leave "newer and longer".
		Files.write(copy.toPath(), "older and longer".getBytes());
		assertTrue(AppActivity.copyFile(src.getPath(), copy.getPath()));
		assertEquals("new", read(copy));
		assertTrue(src.exists());
		// a folder holding files cannot be written over
		assertFalse(AppActivity.copyFile(src.getPath(), tmp.getRoot().getPath()));

		File moved = new File(tmp.getRoot(), "m/c.txt");
		assertTrue(AppActivity.moveFile(src.getPath(), moved.getPath()));
		assertEquals("new", read(moved));
		assertFalse(src.exists());
	}
}
