/*
 * Robolectric tests that drive the login, register and reset-password screens against StubServer.
 * They check the message each mistake produces, the agent id stored after success and the screen
 * started next. Local checks answer at once, so those messages are asserted directly. Server
 * replies come later, so those are awaited.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Log in, register and reset the password with an SMS code, the code read from the SMS. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String NEW = "13600000009";
	private LoginActivity login;

	@Before
	public void start() {
		server();
		login = open(LoginActivity.class);
	}

	private RegisterActivity register() {
		// The screen started by the tap is launched by hand, since Robolectric does not start it
		// on its own.
		click(login, R.id.btn_register);
		return open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
	}

	private ResetPasswordActivity reset() {
		click(login, R.id.login_error);
		return open(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
	}

	/** Taps the code button and waits for the server to send the code; returns it. */
	private static String askCode(Activity a, int button, String mobile) {
		click(a, button);
		// Waits for the success dialog before asking the stub server for the code sent to this
		// number.
		waitFor(() -> "验证码稍后将发送到您的手机".equals(dialogText()));
		return StubServer.smsCode(mobile);
	}

	/** Fills a register or reset form (ids in order: phone, code, password, again) and submits. */
	private static void submit(Activity a, int[] ids, String... values) {
		for (int i = 0; i < values.length; i++) {
			type(a, ids[i], values[i]);
		}
		// The fifth id is the submit button, tapped after the fields are filled.
		click(a, ids[4]);
	}

	private static void expect(String message) {
		waitFor(() -> message.equals(dialogText()));
	}

	/** Lets a 60-second code countdown run out: it is static and would block the next screen. */
	@After
	public void countdownEnds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
	}

	private static final int[] REG = { R.id.register_phone, R.id.register_yanzhengma, R.id.register_password,
			R.id.register_pwd, R.id.register_submit };
	private static final int[] RESET = { R.id.reset_phone, R.id.reset_captcha, R.id.reset_password,
			R.id.reset_pwd, R.id.reset_submit };

	@Test
	public void logInStoresAgentAndOpensMain() {
		type(login, R.id.login_phone, MOBILE);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		assertEquals("1", ApplicationHelper.getAgentId());
		assertEquals(MainActivity.class.getName(), next(login));
	}

	@Test
	public void logInRefusesBadNumberAndWrongPassword() {
		// Ten digits fail the local number check before any request, so the message is asserted
		// without waiting.
		type(login, R.id.login_phone, "1380000000");
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.btn_login);
		assertEquals("请检查您的手机号和密码", dialogText());
		type(login, R.id.login_phone, MOBILE);
		type(login, R.id.login_password, "654321");
		click(login, R.id.btn_login);
		// The wrong password is refused by the server, so this message is awaited, and no screen
		// may be started.
		expect("手机号或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(ApplicationHelper.isLogined());
		assertNull(next(login));
	}

	@Test
	public void registerWithSmsCodeThenLogsIn() {
		RegisterActivity reg = register();
		type(reg, R.id.register_phone, NEW);
		String code = askCode(reg, R.id.register_getyzm, NEW);
		((CheckBox) reg.findViewById(R.id.register_accept)).setChecked(true);
		submit(reg, REG, NEW, code, "abcdef", "abcdef");
		waitFor(reg::isFinishing);
		String id = ApplicationHelper.getAgentId();
		// A new account must get an id other than the existing one's, and logging in with the new
		// password must return that same id.
		assertNotEquals("1", id);
		assertEquals(id, AnalyzeJson.login(GetData.login(NEW, "abcdef")));
		assertEquals(MainActivity.class.getName(), next(reg));
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerRefusesEachMistake() {
		RegisterActivity reg = register();
		// A number starting with 2 is refused before any code request.
		type(reg, R.id.register_phone, "2360000000");
		click(reg, R.id.register_getyzm);
		assertEquals("请检查您的手机号码是否有误", dialogText());
		// All fields are valid here, so the only refusal is the unticked terms box, which is
		// checked first.
		submit(reg, REG, NEW, "1234", "abcdef", "abcdef");
		assertEquals("请同意《使用条款和隐私政策》", dialogText());
		((CheckBox) reg.findViewById(R.id.register_accept)).setChecked(true);
		// Each later submit breaks one rule in turn: a 10-digit number, a 5-character password, a
		// 3-digit code, then passwords that differ.
		submit(reg, REG, "1360000000", "1234", "abcdef", "abcdef");
		assertEquals("请输入手机号", dialogText());
		submit(reg, REG, NEW, "1234", "abcde", "abcde");
		assertEquals("密码为6~10位", dialogText());
		submit(reg, REG, NEW, "123", "abcdef", "abcdef");
		assertEquals("请检查一下您的验证码", dialogText());
		submit(reg, REG, NEW, "1234", "abcdef", "abcdeg");
		assertEquals("两次输入的密码不一致", dialogText());
		// From here the form passes the local checks and the server refuses: first a registered
		// number, then a code not requested in this test.
		submit(reg, REG, MOBILE, "1234", "abcdef", "abcdef");
		expect("该手机号已注册");
		submit(reg, REG, NEW, "1234", "abcdef", "abcdef");
		expect("验证码错误");
		assertFalse(reg.isFinishing());
		assertFalse(ApplicationHelper.isLogined());
	}

	@Test
	public void resetPasswordWithSmsCodeThenLogsIn() {
		ResetPasswordActivity r = reset();
		type(r, R.id.reset_phone, MOBILE);
		String code = askCode(r, R.id.reset_get_captcha, MOBILE);
		submit(r, RESET, MOBILE, code, "newpass", "newpass");
		waitFor(r::isFinishing);
		assertEquals("1", ApplicationHelper.getAgentId());
		assertEquals(MainActivity.class.getName(), next(r));
		assertTrue(login.isFinishing());
		// The old password must now fail and the new one succeed.
		assertFalse(AnalyzeJson.justCode(GetData.login(MOBILE, PASSWORD)));
		assertTrue(AnalyzeJson.justCode(GetData.login(MOBILE, "newpass")));
	}

	@Test
	public void resetRefusesUnknownNumberWrongCodeAndDifferentPasswords() {
		ResetPasswordActivity r = reset();
		// Mismatched passwords are refused locally, before the number is checked with the server.
		submit(r, RESET, MOBILE, "1234", "newpass", "newpasz");
		assertEquals("两次输入的密码不一致", dialogText());
		submit(r, RESET, NEW, "1234", "newpass", "newpass");
		expect("该手机号未注册");
		submit(r, RESET, MOBILE, "1234", "newpass", "newpass");
		expect("验证码错误");
		assertTrue(AnalyzeJson.justCode(GetData.login(MOBILE, PASSWORD)));
	}

	@Test
	public void smsReceivedFillsTheCodeOnceAsked() {
		RegisterActivity reg = register();
		type(reg, R.id.register_phone, NEW);
		// Before a code is asked for, a message with digits must leave the field empty.
		sms("您的验证码是4321");
		assertEquals("", text(reg, R.id.register_yanzhengma));
		String code = askCode(reg, R.id.register_getyzm, NEW);
		// With no run of four digits, the receiver finds nothing to fill.
		sms("欢迎注册");
		assertEquals("", text(reg, R.id.register_yanzhengma));
		// The receiver takes the first run of at least four digits, so the surrounding text does
		// not matter.
		sms("您的验证码是" + code + "，请勿告诉他人");
		assertEquals(code, text(reg, R.id.register_yanzhengma));

		ResetPasswordActivity r = reset();
		type(r, R.id.reset_phone, MOBILE);
		code = askCode(r, R.id.reset_get_captcha, MOBILE);
		sms("您的验证码是" + code);
		assertEquals(code, text(r, R.id.reset_captcha));
	}

	/** Delivers an SMS as the phone does: a GSM SMS-DELIVER PDU with UCS-2 text. */
	private static void sms(String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] head = { 0x00, 0x04, 0x0B, (byte) 0x81, 0x01, 0x56, 0x10, 0x00, 0x00, (byte) 0xF0, 0x00, 0x08,
				0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 };
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		o.write(head, 0, head.length);
		// The length byte is the text's byte count: "您的验证码是4321" is 10 characters, so 20 bytes.
		// write(int) keeps only the low eight bits.
		o.write(text.length);
		o.write(text, 0, text.length);
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", new Object[] { o.toByteArray() });
		i.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Idling the main looper runs the receiver before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
