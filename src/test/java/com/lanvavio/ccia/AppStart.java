package com.lanvavio.ccia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The README's start: the stand-in server, then MyApplication and StartActivity under Robolectric,
 * printing each screen it reaches. Run with -Dtest=AppStart (it is not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		System.out.println("server: " + StubServer.start());
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		System.out.println("screen: " + start.getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(start).getNextStartedActivity();
		System.out.println("screen: " + next.getComponent().getShortClassName());
	}
}
