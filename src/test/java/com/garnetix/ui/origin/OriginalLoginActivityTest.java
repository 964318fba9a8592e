/*
 * Drives OriginalLoginActivity under Robolectric from three entry states passed to loginScreen,
 * and checks which stage object is current and what its view shows. The tests read the activity's
 * currentStage directly and collect the stage view's texts with texts(). They move between stages
 * by clicking the row with the matching text through Screens.click.
 */
package com.garnetix.ui.origin;

import static com.garnetix.Screens.click;
import static com.garnetix.Screens.loginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OriginalLoginActivityTest {
	/**
	 * Walks the view tree depth first and returns the texts of its TextView leaves in child order.
	 * A TextView is not descended into, and any view that is neither a TextView nor a ViewGroup
	 * adds nothing.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	private static View stageView(OriginalLoginActivity activity) {
		return activity.currentStage.getView();
	}

	@Test
	public void chooseLoginOffersTheAccountAndGuestRowsAndLeadsToTheAccountLogin() {
		OriginalLoginActivity activity = loginScreen("CHOOSW_LOGIN_STATE");
		assertTrue(activity.currentStage instanceof ChooseLoginStage);
		List<String> rows = texts(stageView(activity));
		// Passing the list as the message shows every collected text when either row is missing.
		assertTrue(rows.toString(), rows.contains("Garnetix account") && rows.contains("Play as guest"));

		click(activity, "Garnetix account");
		assertTrue(activity.currentStage instanceof LoginStage);
		View login = stageView(activity);
		assertNotNull(login.findViewById(R.id.login_username_edittext));
		// reached from the choose screen: a return arrow, no close button
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_stage_return_btn).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_stage_close_btn).getVisibility());
	}

	@Test
	public void loginSwitchOpensTheAccountLoginWithACloseButton() {
		OriginalLoginActivity activity = loginScreen("LOGIN_SWITCH_ACTIVITY");
		assertTrue(activity.currentStage instanceof LoginStage);
		View login = stageView(activity);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_stage_close_btn).getVisibility());

		// The close button is clicked directly on the stage view, not found by its text.
		login.findViewById(R.id.login_stage_close_btn).performClick();
		// Clicking close must leave the activity finishing.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guestUpgradeChoosesTheAccountUpgradeForm() {
		OriginalLoginActivity activity = loginScreen("GUEST_UPGRADE_STAGE");
		assertTrue(activity.currentStage instanceof ChooseUpgradeStage);

		click(activity, "Garnetix account");
		assertTrue(activity.currentStage instanceof GuestUpgradeStage);
		View form = stageView(activity);
		// The password field is identified by its tag, which must be the string "password".
		assertEquals("password", form.findViewById(R.id.guest_upgrade_password_edittext).getTag());
		assertNotNull(form.findViewById(R.id.guest_upgrade_email_edittext));
	}
}
