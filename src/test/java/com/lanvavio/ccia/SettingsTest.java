/*
 * Checks the settings screen against the seeded server: the sound and vibration toggles kept in
 * ApplicationHelper, the password change on the account-safety screen, the update dialog, and the
 * sign-out and exit choices of one dialog. start signs in, turns both toggles on and opens the
 * screen, then waits for the update check the screen makes on opening. idle drains the main looper
 * after each test. Password results are checked by logging in again through GetData.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.zcw.togglebutton.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The settings screen: sound and vibration, change password, update, sign out and exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Opened in start, after the update check has shown the red dot.
	 */
	private SettingActivity setting;

	@Before
	public void start() {
		login();
		// Both toggles start on, so each test knows the starting state.
		ApplicationHelper.setVoice(true);
		ApplicationHelper.setShake(true);
		setting = open(SettingActivity.class);
		// The screen asks for updates on opening: the red dot shows the newer version.
		waitFor(() -> setting.findViewById(R.id.red).getVisibility() == View.VISIBLE);
	}

	/** Runs what the last step posted, so no dialog of this test is left half drawn. */
	@After
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean on(SettingActivity a, int id) {
		return ((ToggleButton) a.findViewById(id)).isToggleOn();
	}

	@Test
	public void soundAndVibrationKeptAcrossOpens() {
		assertTrue(on(setting, R.id.setting_voice));
		click(setting, R.id.setting_voice);
		// Each toggle writes only its own setting: turning sound off leaves vibration on.
		assertFalse(ApplicationHelper.getVoice());
		assertTrue(ApplicationHelper.getShake());
		click(setting, R.id.setting_zhendong);
		assertFalse(ApplicationHelper.getShake());
		// A newly opened screen reads the saved values, so both toggles show off.
		SettingActivity again = open(SettingActivity.class);
		assertFalse(on(again, R.id.setting_voice));
		assertFalse(on(again, R.id.setting_zhendong));
		click(again, R.id.setting_zhendong);
		assertTrue(ApplicationHelper.getShake());
	}

	private AcountSafeActivity safe() {
		click(setting, R.id.setting_safe);
		return open(AcountSafeActivity.class, shadowOf(setting).getNextStartedActivity());
	}

	private static void change(AcountSafeActivity a, String old, String pwd, String again) {
		type(a, R.id.safe_password_old, old);
		type(a, R.id.safe_password, pwd);
		type(a, R.id.safe_password2, again);
		click(a, R.id.btn_login);
	}

	@Test
	public void changePasswordThenLogInWithNewOne() {
		change(safe(), PASSWORD, "abc12345", "abc12345");
		waitFor(() -> "密码修改成功，请记住您的新密码用于下一次登录使用！".equals(dialogText()));
		// After the change the old password no longer logs in, and the new one returns agent id 1.
		assertFalse(AnalyzeJson.justCode(GetData.login(MOBILE, PASSWORD)));
		assertEquals("1", AnalyzeJson.login(GetData.login(MOBILE, "abc12345")));
	}

	@Test
	public void changePasswordRefusesEachMistake() {
		AcountSafeActivity a = safe();
		// Each mistake gets its own alert, checked in turn: wrong current password, new length
		// outside 6 to 10, and a confirmation that differs.
		change(a, "12345", "abc12345", "abc12345");
		assertEquals("请检查你现在的密码", dialogText());
		change(a, PASSWORD, "abc12", "abc12");
		assertEquals("新密码长度应该在6~10位之间", dialogText());
		change(a, PASSWORD, "abc12345", "abc12346");
		assertEquals("两次输入的密码不同，请检查", dialogText());
		// A wrong current password of the right form goes to the server and is refused there, so
		// the stored password is unchanged.
		change(a, "1234567", "abc12345", "abc12345");
		waitFor(() -> "原密码错误是否重试？".equals(dialogText()));
		assertTrue(AnalyzeJson.justCode(GetData.login(MOBILE, PASSWORD)));
	}

	@Test
	public void updateDialogOffersTheNewerVersion() {
		click(setting, R.id.setting_refresh);
		// The changelog starts with 1、, so the wait ends only once the update dialog shows.
		waitFor(() -> dialogText() != null && dialogText().startsWith("1、"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 1.1.0", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("1、保单支付可用佣金抵扣\n2、新增保单派送日期选择\n3、修复若干问题\n", dialogText());
		// OK closes the dialog and starts an ACTION_VIEW intent for the new version's download.
		clickDialog(R.id.btn_ok);
		assertFalse(d.isShowing());
		Intent i = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://ccia.example/download/ccia-1.1.0.apk", i.getDataString());
	}

	@Test
	public void signOutClearsAgentAndOpensLogin() {
		click(setting, R.id.setting_exit);
		// Sign out clears the login, finishes settings and opens login without killing the
		// process.
		clickDialog(R.id.btn_sign_out);
		assertFalse(ApplicationHelper.isLogined());
		assertEquals(LoginActivity.class.getName(), next(setting));
		assertTrue(setting.isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void exitClosesEveryScreenAndEndsTheApp() {
		MainActivity main = open(MainActivity.class);
		click(setting, R.id.setting_exit);
		// Exit finishes every open screen and kills the process but keeps the agent signed in and
		// starts nothing.
		clickDialog(R.id.btn_exit);
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(ApplicationHelper.isLogined());
		assertNull(next(setting));
	}
}
