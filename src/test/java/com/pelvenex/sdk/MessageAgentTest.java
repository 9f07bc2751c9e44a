/*
 * Checks that MessageAgent batches messages. Every sendMessage made before the main looper runs
 * goes out as one CELT.REP intent to CeltService. That intent's "data" extra is a JSON array of
 * the messages in send order. names() checks the action and target, then joins the name fields so
 * a batch reads as, for example, "ABC".
 */
package com.pelvenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MessageAgentTest {

	private static String names(Intent batch) throws Exception {
		assertEquals("CELT.REP", batch.getAction());
		assertEquals(CeltService.class.getName(), batch.getComponent().getClassName());
		JSONArray data = new JSONArray(batch.getStringExtra("data"));
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < data.length(); i++)
			ret.append(data.getJSONObject(i).getString("name"));
		return ret.toString();
	}

	@Test
	public void oneHandlerTurnIsOneServiceIntent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		MessageAgent agent = MessageAgent.getInstance();
		// Robolectric dropped the last test's queue; run() flushes and re-arms the agent.
		agent.init(app);
		agent.run();
		shadow.clearStartedServices();
		// With a null context the message is kept, not sent: nothing starts after idling, and "A"
		// then leads the next batch once init has the app again.
		agent.init(null);
		agent.sendMessage("A", 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadow.peekNextStartedService());

		agent.init(app);
		agent.sendMessage("B", "b");
		agent.sendMessage("C", null);
		// Sending alone starts no service; the batch leaves only when the main looper runs.
		assertNull(shadow.peekNextStartedService());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ABC", names(shadow.getNextStartedService()));
		assertNull(shadow.peekNextStartedService());

		agent.sendMessage("D", 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("D", names(shadow.getNextStartedService()));
	}
}
