/*
 * Checks the splash screen: on the first open it turns sound and vibration on and marks the app as
 * opened, and 1500 ms later it opens login, or main when an agent id is stored. clear wipes the
 * user and setting stores, so each test controls the first-open state. startAfter builds the
 * screen and advances the main looper's clock by the given delay.
 */
package com.lanvavio.ccia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvavio.ccia.cmd.DataSave;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void clear() {
		DataSave.getInstance().clearData("user");
		DataSave.getInstance().clearData("setting");
	}

	private Intent startAfter(long millis) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstOpenTurnsSoundOnAndOpensLoginAfterDelay() {
		assertTrue(ApplicationHelper.isFirstOpen());
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(ApplicationHelper.getVoice());
		assertTrue(ApplicationHelper.getShake());
		assertFalse(ApplicationHelper.isFirstOpen());
		// Nothing has started at 1400 ms; 100 ms more, 1500 in all, starts login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterOpenKeepsSettingsAndOpensMainWhenSignedIn() {
		ApplicationHelper.setOpened();
		ApplicationHelper.setVoice(false);
		// A stored agent id counts as signed in, so main opens, and voice, set false, stays false.
		ApplicationHelper.setAgentId("1");
		Intent next = startAfter(1500);
		assertFalse(ApplicationHelper.getVoice());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
