package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.click;
import static com.lanvavio.ccia.TestApp.open;
import static com.lanvavio.ccia.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.utils.ApplicationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的 and its rows; a certification photo shown big. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {
	private String agentId;

	@Before
	public void signIn() {
		agentId = TestApp.login();
		GetData.getAgentInfo(agentId);
	}

	@Test
	public void myRowsOpenThePersonalScreens() {
		MainActivity m = open(MainActivity.class);
		click(m, R.id.btn_person);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(PersonActivity.class.getName(), i.getComponent().getClassName());
		PersonActivity p = open(PersonActivity.class, i);
		int[] rows = {R.id.person_info, R.id.person_card, R.id.person_certification, R.id.person_brokerage};
		Class<?>[] screens = {PersonInfoActivity.class, PersonCardActivity.class, PersonCertificationActivity.class,
				BrokerageActivity.class};
		for (int r = 0; r < rows.length; r++) {
			click(p, rows[r]);
			assertEquals(screens[r].getName(), TestApp.next(p));
		}
	}

	@Test
	public void storedPhotoShowsBigAndATapClosesIt() {
		Bitmap b = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		GetData.uploadAuthData(agentId, ApplicationHelper.disposeImage(b), null, null, null);
		PersonCertificationActivity a = open(PersonCertificationActivity.class);
		ImageView slot = (ImageView) a.findViewById(R.id.idcard0);
		waitFor(() -> slot.getDrawable() != null);
		slot.performClick();
		BigImageActivity big = open(BigImageActivity.class, shadowOf(a).getNextStartedActivity());
		assertSame(slot.getDrawable(), ((ImageView) big.findViewById(R.id.image)).getDrawable());
		click(big, R.id.image);
		assertTrue(big.isFinishing());
	}
}
