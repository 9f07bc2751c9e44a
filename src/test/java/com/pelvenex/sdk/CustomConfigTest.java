/*
 * Checks how CustomConfig hands out the bulletin stored under "custom". Each start
 * (ConfigAgent.init) reads the local file celt.local again. A bulletin with a repeat count comes
 * back on that many starts, and the count saved in the file goes down each time. readAfterStart
 * plays one start, and repeatSaved reads the saved count.
 */
package com.pelvenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelvenex.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomConfigTest {

	/** Each start reads the local copy again, as ConfigAgent.init does when the app starts. */
	private static Bulletin readAfterStart(Context app) {
		ConfigAgent.getInstance().init(app);
		return CustomConfig.getInstance().getBulletin();
	}

	@Test
	public void bulletinRepeatsAreUsedUpSavedAndThenRemovedInMemory() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConfigAgent config = ConfigAgent.getInstance();
		config.init(app);
		config.setTopObject("custom", new JSONObject().put("bulletin",
				new JSONObject().put("id", 5).put("title", "news").put("text", "hello").put("repeat", 2)));
		Bulletin first = readAfterStart(app);
		assertEquals(5, first.id);
		assertEquals("news", first.title);
		assertEquals("hello", first.text);
		// With repeat 2, the first start returns the bulletin and saves 1, the second returns it
		// and saves 0, and the third gives null.
		assertEquals(1, repeatSaved(app));
		assertEquals(5, readAfterStart(app).id);
		assertEquals(0, repeatSaved(app));
		assertNull(readAfterStart(app));
		assertEquals(0, repeatSaved(app));
		assertNull(CustomConfig.getInstance().getBulletin());
		assertNull(readAfterStart(app));

		config.setTopObject("custom", new JSONObject().put("bulletin", new JSONObject().put("id", 6)));
		assertEquals(6, readAfterStart(app).id);
		// A bulletin without repeat comes back from the start that reads it, and after that
		// getBulletin gives null in memory.
		assertNull(CustomConfig.getInstance().getBulletin());
	}

	private static int repeatSaved(Context app) {
		return Utils.getFileObject("celt.local", app).optJSONObject("custom")
				.optJSONObject("bulletin").optInt("repeat", -1);
	}
}
