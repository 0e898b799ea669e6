package com.lanvavio.ccia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.DataSave;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDateDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.tools.ClspDriver;
import com.lanvavio.ccia.tools.ClspListDialog;
import com.lanvavio.ccia.tools.ClspRefresh;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Shared steps of the tests: the stand-in server, a signed-in agent, waiting for work. */
public class TestApp {
	public static final String MOBILE = "13800000000", PASSWORD = "123456";

	/** The stand-in server from its seed data, and an app with nothing stored. */
	public static void server() {
		// Background work left by the last test runs on the same serial executor: let it end first.
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		try {
			drained.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		StubServer.start();
		StubServer.reset();
		DataSave.getInstance().clearData("user");
		DataSave.getInstance().clearData("setting");
		ApplicationHelper.setOpened();
		// The dialog singletons outlive a test: let them forget the last test's dialogs.
		for (Object d : new Object[] { ClspAlert.getInstance(), ClspDialog.getInstance(), CircleDialog.getInstance(),
				ClspListDialog.getInstance(), ClspDateDialog.getInstance(), ClspRefresh.getInstance(), ClspDriver.getInstance() }) {
			try {
				Field f = d.getClass().getSuperclass().getDeclaredField("dialog");
				f.setAccessible(true);
				f.set(d, null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** As server(), with the seed agent signed in as the login screen does it. */
	public static String login() {
		server();
		String agentId = AnalyzeJson.login(GetData.login(MOBILE, PASSWORD));
		ApplicationHelper.setAgentId(agentId);
		return agentId;
	}

	/** Runs the main looper while background work goes on, until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) {
		// Robolectric's clock stands still while the looper is idle: count the waits instead.
		for (int i = 0;; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (i > 500) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Gives background work a moment and runs what it posted. */
	public static void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The screen the activity started last, as the class name. */
	public static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The text of the dialog shown last, or null when none shows. */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		return ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
	}

	public static void clickDialog(int id) {
		View v = ShadowDialog.getLatestDialog().findViewById(id);
		v.performClick();
	}
}
