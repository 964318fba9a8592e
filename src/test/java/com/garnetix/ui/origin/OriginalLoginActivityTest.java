package com.garnetix.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnetix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OriginalLoginActivityTest {

	private static OriginalLoginActivity launch(String stage) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OriginalLoginActivity.class)
				.putExtra("IK_REQUEST_STAGE", stage);
		OriginalLoginActivity activity = Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs the posted work, the flip animations between stages included. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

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

	/** The row (a ChooseLoginButtonView) whose label reads text. */
	private static View row(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (View) view.getParent();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View stageView(OriginalLoginActivity activity) {
		return activity.currentStage.getView();
	}

	@Test
	public void chooseLoginOffersTheAccountAndGuestRowsAndLeadsToTheAccountLogin() {
		OriginalLoginActivity activity = launch("CHOOSW_LOGIN_STATE");
		assertTrue(activity.currentStage instanceof ChooseLoginStage);
		List<String> rows = texts(stageView(activity));
		assertTrue(rows.toString(), rows.contains("Garnetix account") && rows.contains("Play as guest"));

		row(stageView(activity), "Garnetix account").performClick();
		idle();
		assertTrue(activity.currentStage instanceof LoginStage);
		View login = stageView(activity);
		assertNotNull(login.findViewById(R.id.login_username_edittext));
		// reached from the choose screen: a return arrow, no close button
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_stage_return_btn).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_stage_close_btn).getVisibility());
	}

	@Test
	public void loginSwitchOpensTheAccountLoginWithACloseButton() {
		OriginalLoginActivity activity = launch("LOGIN_SWITCH_ACTIVITY");
		assertTrue(activity.currentStage instanceof LoginStage);
		View login = stageView(activity);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_stage_close_btn).getVisibility());

		login.findViewById(R.id.login_stage_close_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guestUpgradeChoosesTheAccountUpgradeForm() {
		OriginalLoginActivity activity = launch("GUEST_UPGRADE_STAGE");
		assertTrue(activity.currentStage instanceof ChooseUpgradeStage);

		row(stageView(activity), "Garnetix account").performClick();
		idle();
		assertTrue(activity.currentStage instanceof GuestUpgradeStage);
		View form = stageView(activity);
		assertEquals("password", form.findViewById(R.id.guest_upgrade_password_edittext).getTag());
		assertNotNull(form.findViewById(R.id.guest_upgrade_email_edittext));
	}
}
