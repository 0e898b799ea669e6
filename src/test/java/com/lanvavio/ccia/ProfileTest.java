/*
 * Covers the agent's profile in PersonInfoActivity and the certification photos in
 * PersonCertificationActivity and BigImageActivity, all against the server. Edits are saved, then
 * read back through GetData. Pictures are checked by fetching them from the address the server
 * returns and sampling their width and centre pixel. Camera, gallery and crop steps are played by
 * answering the screens' startActivityForResult intents through the Robolectric shadow. btn_right
 * first enters editing and then saves, and editing() tells which mode a screen is in.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.click;
import static com.lanvavio.ccia.TestApp.dialogText;
import static com.lanvavio.ccia.TestApp.text;
import static com.lanvavio.ccia.TestApp.type;
import static com.lanvavio.ccia.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvavio.ccia.bean.UserInfo;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.cmd.NetworkHelper;
import com.lanvavio.ccia.utils.ApplicationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * The id login returns; server reads use it, and tests that switch to an unknown agent restore
	 * it.
	 */
	private String agentId;

	@Before
	public void signIn() {
		agentId = TestApp.login();
		// MainActivity fetches the profile; both screens read the cached copy.
		assertNotNull(GetData.getAgentInfo(agentId));
		// External storage is reported as mounted for the camera and gallery steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void pick(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, position, position);
	}

	private static Bitmap photo(int color) {
		// A 340 × 340 single-colour bitmap. Checks read its width and the pixel at (170, 170), its
		// centre.
		Bitmap b = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Taps 拍照 in the picker shown, plays the camera (the photo goes where the intent says) and answers OK. */
	private static void camera(Activity a, Bitmap photo) throws Exception {
		// The screen names the file the camera should write in EXTRA_OUTPUT. The JPEG, at quality
		// 90, is written to that path before RESULT_OK is delivered with an empty data intent.
		pick(1);
		IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream os = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
	}

	/** The picture the server serves at that address. */
	private static Bitmap served(String url) throws Exception {
		// The address itself is the failure message, so a non-http path shows up in the report.
		assertTrue(url, url.startsWith("http"));
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static boolean editing(PersonInfoActivity a) {
		// The overflow control is hidden exactly while the screen is in edit mode.
		return a.findViewById(R.id.overflow).getVisibility() == View.GONE;
	}

	@Test
	public void profileShowsCachedAgent() {
		PersonInfoActivity a = TestApp.open(PersonInfoActivity.class);
		assertEquals("小李", text(a, R.id.person_nickname));
		assertEquals("李明", text(a, R.id.person_name));
		assertEquals("男", text(a, R.id.person_sex));
		assertEquals(TestApp.MOBILE, text(a, R.id.person_phone));
		assertEquals("广州市天河区体育西路1号", text(a, R.id.person_address));
	}

	@Test
	public void unsetProfileLeavesFieldsBlankButShowsMobile() {
		String mobile = "13811112222";
		// Registers a fresh mobile with the SMS code the stub server issued, then logs in and
		// caches that new agent's empty profile.
		GetData.sendSMSVC(mobile);
		GetData.register(mobile, "abc123", stubserver.StubServer.smsCode(mobile));
		GetData.getAgentInfo(AnalyzeJson.login(GetData.login(mobile, "abc123")));
		PersonInfoActivity a = TestApp.open(PersonInfoActivity.class);
		assertEquals("", text(a, R.id.person_name));
		assertEquals("", text(a, R.id.person_nickname));
		assertEquals("", text(a, R.id.person_sex));
		assertEquals(mobile, text(a, R.id.person_phone));
	}

	@Test
	public void editAndSaveKeepsNewValuesOnServer() {
		PersonInfoActivity a = TestApp.open(PersonInfoActivity.class);
		click(a, R.id.btn_right);
		assertTrue(editing(a));
		type(a, R.id.person_nickname, "大李");
		type(a, R.id.person_name, "李大明");
		type(a, R.id.person_address, "深圳市南山区科技园2号");
		click(a, R.id.person_sex_layout);
		// Position 1 of the sex picker is 女.
		pick(1);
		assertEquals("女", text(a, R.id.person_sex));
		click(a, R.id.btn_right);
		waitFor(() -> !editing(a));
		assertEquals("大李", text(a, R.id.person_nickname));
		UserInfo s = GetData.getAgentInfo(agentId);
		assertEquals("大李", s.getNickName());
		assertEquals("李大明", s.getName());
		assertEquals("女", s.getSex());
		assertEquals("深圳市南山区科技园2号", s.getAddress());
		// A later visit that changes only the nickname keeps the stored sex.
		PersonInfoActivity b = TestApp.open(PersonInfoActivity.class);
		click(b, R.id.btn_right);
		type(b, R.id.person_nickname, "老李");
		click(b, R.id.btn_right);
		waitFor(() -> !editing(b));
		assertEquals("女", GetData.getAgentInfo(agentId).getSex());
	}

	@Test
	public void emptyNicknameIsRefusedAndRejectionOffersRetry() {
		PersonInfoActivity a = TestApp.open(PersonInfoActivity.class);
		click(a, R.id.btn_right);
		// A nickname of only spaces is refused with a toast. The screen stays in editing, and the
		// server keeps the old name 李明.
		type(a, R.id.person_nickname, "  ");
		type(a, R.id.person_name, "李大明");
		click(a, R.id.btn_right);
		TestApp.settle();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(editing(a));
		assertEquals("李明", GetData.getAgentInfo(agentId).getName());
		// The server refuses (agent unknown): its message, then a retry that passes.
		type(a, R.id.person_nickname, "大李");
		// An unknown agent makes the server refuse; the dialog shows its message followed by
		// 是否重试？. The id is restored before OK, so the retry saves.
		ApplicationHelper.setAgentId("999");
		click(a, R.id.btn_right);
		waitFor(() -> dialogText() != null && dialogText().endsWith("是否重试？"));
		assertEquals("用户不存在，请重新登录是否重试？", dialogText());
		ApplicationHelper.setAgentId(agentId);
		TestApp.clickDialog(R.id.btn_ok);
		waitFor(() -> !editing(a));
		assertEquals("李大明", GetData.getAgentInfo(agentId).getName());
	}

	@Test
	public void newHeadImageIsKeptAndServedBack() throws Exception {
		PersonInfoActivity a = TestApp.open(PersonInfoActivity.class);
		click(a, R.id.btn_right);
		click(a, R.id.person_info_image_layout);
		// The camera shot is green and the crop answer red. The served centre being red shows the
		// cropped bitmap is what gets uploaded.
		camera(a, photo(Color.GREEN));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.RED)));
		click(a, R.id.btn_right);
		waitFor(() -> !editing(a));
		Bitmap head = served(GetData.getAgentInfo(agentId).getImagePath());
		assertEquals(340, head.getWidth());
		int px = head.getPixel(170, 170);
		assertTrue(Color.red(px) > 200 && Color.green(px) < 50);
		// A photo cropped and then dropped by leaving edit mode is not sent with a later save.
		click(a, R.id.btn_right);
		click(a, R.id.person_info_image_layout);
		camera(a, photo(Color.GREEN));
		crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.BLUE)));
		// btn_left leaves edit mode and drops the blue crop. The next two taps enter edit mode and
		// save at once, so the served centre stays red.
		click(a, R.id.btn_left);
		click(a, R.id.btn_right);
		click(a, R.id.btn_right);
		waitFor(() -> !editing(a));
		px = served(GetData.getAgentInfo(agentId).getImagePath()).getPixel(170, 170);
		assertTrue(Color.red(px) > 200 && Color.blue(px) < 50);
	}

	private PersonCertificationActivity certification() {
		PersonCertificationActivity a = TestApp.open(PersonCertificationActivity.class);
		// Lets the screen's load of stored photos finish before the test acts.
		TestApp.settle();
		return a;
	}

	// The platform's decoder, which finds no picture in a text file.
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void photoPerSlotIsUploadedAndShown() throws Exception {
		PersonCertificationActivity a = certification();
		// Slot 1 fills only idcard1. The server then stores a single key, backID, for it.
		click(a, R.id.add_idcard_1);
		camera(a, photo(Color.BLUE));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(((ImageView) a.findViewById(R.id.idcard1)).getDrawable());
		assertNull(((ImageView) a.findViewById(R.id.idcard0)).getDrawable());
		JSONObject auth = AnalyzeJson.getData(GetData.getAuthData(agentId)).getJSONObject(0);
		assertEquals(1, auth.length());
		assertEquals(340, served(auth.getString("backID")).getWidth());
		// A picked file that is no picture is refused.
		File note = File.createTempFile("note", ".txt");
		Files.writeString(note.toPath(), "not a picture");
		click(a, R.id.add_idcard_2);
		// Position 0 picks from the gallery; a text file cannot be decoded, so a toast refuses it.
		pick(0);
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
		assertEquals("无法读取该图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitMarksSubmittedAndButtonThenOnlyEdits() throws Exception {
		for (int slot = 0; slot < 3; slot++) {
			// Each call fills one slot with the same small value, so slots 0 to 2 are stored
			// before the screen opens.
			GetData.uploadAuthData(agentId, slot == 0 ? "AAEC" : null, slot == 1 ? "AAEC" : null, slot == 2 ? "AAEC" : null, null);
		}
		PersonCertificationActivity a = certification();
		// Submitting sets auth status 1, relabels the button 修改 and hides the add buttons. A
		// second tap reopens editing with 确定.
		click(a, R.id.btn_submit);
		waitFor(() -> "修改".equals(text(a, R.id.btn_submit)));
		assertEquals(1, GetData.getAgentInfo(agentId).getAuthStatus());
		assertEquals(View.GONE, a.findViewById(R.id.add_idcard_0).getVisibility());
		click(a, R.id.btn_submit);
		assertEquals("确定", text(a, R.id.btn_submit));
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_idcard_0).getVisibility());
	}

	@Test
	public void submitWithoutPhotosShowsServerMessage() {
		PersonCertificationActivity a = certification();
		click(a, R.id.btn_submit);
		// With nothing uploaded, the server's message shows, the button keeps 提交认证 and auth status
		// stays 2.
		waitFor(() -> dialogText() != null && dialogText().startsWith("请先上传"));
		assertEquals("提交认证", text(a, R.id.btn_submit));
		assertEquals(2, GetData.getAgentInfo(agentId).getAuthStatus());
	}

	@Test
	public void authDataFailureOffersRetryAndCancelCloses() {
		// The base URL is saved and restored in finally, so a failure here cannot break later
		// tests' network calls.
		String base = NetworkHelper.baseUrl;
		NetworkHelper.baseUrl = "http://127.0.0.1:1/app/";
		try {
			TestApp.open(PersonCertificationActivity.class);
			waitFor(() -> "获取认证信息失败，是否重试？".equals(dialogText()));
			// Back, with no photos stored yet: the retry's wait closes.
			NetworkHelper.baseUrl = base;
			// The retry reaches the server and finds no stored photos, so its wait dialog closes.
			TestApp.clickDialog(R.id.btn_ok);
			waitFor(() -> dialogText() == null);
			NetworkHelper.baseUrl = "http://127.0.0.1:1/app/";
			PersonCertificationActivity a = TestApp.open(PersonCertificationActivity.class);
			waitFor(() -> "获取认证信息失败，是否重试？".equals(dialogText()));
			TestApp.clickDialog(R.id.btn_cancel);
			assertTrue(a.isFinishing());
		} finally {
			NetworkHelper.baseUrl = base;
		}
	}

	@Test
	public void storedPhotoShowsBigAndATapClosesIt() {
		// Stores the photo in the third slot only, converted by disposeImage into the upload form,
		// so idcard2 fills and idcard3 stays empty.
		GetData.uploadAuthData(agentId, null, null, ApplicationHelper.disposeImage(photo(Color.BLUE)), null);
		PersonCertificationActivity a = TestApp.open(PersonCertificationActivity.class);
		ImageView slot = (ImageView) a.findViewById(R.id.idcard2);
		waitFor(() -> slot.getDrawable() != null);
		assertNull(((ImageView) a.findViewById(R.id.idcard3)).getDrawable());
		slot.performClick();
		BigImageActivity big = TestApp.open(BigImageActivity.class, shadowOf(a).getNextStartedActivity());
		// The big view must hold the very same Drawable object as the tapped slot, not just an
		// equal copy.
		assertSame(slot.getDrawable(), ((ImageView) big.findViewById(R.id.image)).getDrawable());
		TestApp.click(big, R.id.image);
		assertTrue(big.isFinishing());
	}
}
