/*
 * Opens 我的 from MainActivity and checks that each of its four rows starts its personal screen.
 */
package com.lanvavio.ccia;

import static com.lanvavio.ccia.TestApp.click;
import static com.lanvavio.ccia.TestApp.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanvavio.ccia.cmd.GetData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的 and its rows. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {
	@Before
	public void signIn() {
		// Fetches the agent's profile after login, as MainActivity would, before any screen opens.
		GetData.getAgentInfo(TestApp.login());
	}

	@Test
	public void myRowsOpenThePersonalScreens() {
		MainActivity m = open(MainActivity.class);
		click(m, R.id.btn_person);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(PersonActivity.class.getName(), i.getComponent().getClassName());
		PersonActivity p = open(PersonActivity.class, i);
		// rows[r] and screens[r] are paired by index. TestApp.next(p) gives the class name of the
		// screen each click started.
		int[] rows = {R.id.person_info, R.id.person_card, R.id.person_certification, R.id.person_brokerage};
		Class<?>[] screens = {PersonInfoActivity.class, PersonCardActivity.class, PersonCertificationActivity.class,
				BrokerageActivity.class};
		for (int r = 0; r < rows.length; r++) {
			click(p, rows[r]);
			assertEquals(screens[r].getName(), TestApp.next(p));
		}
	}
}
