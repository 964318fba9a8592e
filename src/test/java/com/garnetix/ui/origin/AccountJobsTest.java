/*
 * Robolectric tests that drive the account flows from the game's requests on UserManager through
 * the screens of OriginalLoginActivity. Each flow opens a screen, waits for its current stage,
 * then types and clicks on the stage's view like a player would. Handler callbacks append short
 * strings to the shared results queue, and tests take them in order with next(results), so each
 * string's format is part of the assertions. The later tests start from SdkUtil calls and read the
 * game's answers from the scripts recorded in Cocos2dxJavascriptJavaBridge.SCRIPTS. engine() runs
 * before each test and sets up the activity, the server state and the UserManager that the helpers
 * share.
 */
package com.garnetix.ui.origin;

import static com.garnetix.Screens.find;
import static com.garnetix.Screens.nextScreen;
import static com.garnetix.WaitFor.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.Screens;
import com.garnetix.WaitFor;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserRegisterEvent;
import com.garnetix.event.handler.BindEmailHandler;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.SwitchUserHandler;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.event.handler.UserLogoutHandler;
import com.garnetix.event.handler.UserUpgradeHandler;
import com.garnetix.manager.UserManager;
import com.garnetix.network.NetworkCode;
import com.garnetix.network.NetworkUtil;
import com.garnetix.network.RegisterRequest;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;
import com.garnetix.utils.GarnetixString;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SdkUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The account jobs run from the game's calls on UserManager, through the login screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Holds one string per callback, for example "login <userId> <userType>". The queue is
	 * thread-safe, so callbacks can add while the test reads without a lock.
	 */
	private final Queue<String> results = new ConcurrentLinkedQueue<>();
	private Activity game;
	private ServerState server;
	private UserManager users;

	@Before
	public void engine() throws Exception {
		// A plain activity, set up by Robolectric, serves as the game's context for every request.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GarnetixRunConfig config = GarnetixRunConfig.initFromXML(game);
		// Only the server's state is kept. Tests read roles and share tokens from it, and lock it
		// to hold back the server's answers while the player acts.
		server = StandInServer.start(config.getAppKey()).state();
		// The engine must be initialised with the config before its UserManager can be fetched on
		// the next line.
		EngineController.init(config);
		users = EngineController.getInstance().getUserManager();
	}

	/**
	 * Records "login <id> <type>", "cancel" or "failed". guestLogin splits the login string on
	 * spaces, so neither the id nor the type can contain a space.
	 */
	private UserLoginHandler loginHandler() {
		return new UserLoginHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				results.add("login " + user.getUserId() + " " + user.getUserType());
			}

			@Override
			protected void onUserCancel() {
				results.add("cancel");
			}

			@Override
			protected void onLoginFailed() {
				results.add("failed");
			}
		};
	}

	/**
	 * Polls until the screen's current stage is an instance of the given class and has built its
	 * view, then returns that view. A test can therefore wait for a stage change just by naming
	 * the next stage, and the class's simple name labels the wait.
	 */
	private static <S extends Stage> View on(OriginalLoginActivity screen, Class<S> stage) {
		WaitFor.until(stage.getSimpleName(), () -> stage.isInstance(screen.currentStage) && screen.currentStage.getView() != null);
		return screen.currentStage.getView();
	}

	private static void type(View stage, int id, String text) {
		((EditText) stage.findViewById(id)).setText(text);
	}

	private static void click(View stage, int id) {
		stage.findViewById(id).performClick();
	}

	/**
	 * The wait passes on any latest toast. If a toast from an earlier step is still recorded, it
	 * returns that one at once, which is why the server-error checks wait for a specific text
	 * instead.
	 */
	private static String toast() {
		WaitFor.until("a toast", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** First launch: the game asks for a fast login, the player picks guest. Returns the guest's user id. */
	private String guestLogin() {
		// Trace: the result "login 42 garnetix_guest" splits into ["login", "42",
		// "garnetix_guest"], so index 2 is the user type and index 1 the returned id.
		users.requestFast(game, loginHandler());
		OriginalLoginActivity screen = nextScreen();
		find(on(screen, ChooseLoginStage.class), "Play as guest").performClick();
		String[] login = next(results).split(" ");
		assertEquals("login", login[0]);
		assertEquals("garnetix_guest", login[2]);
		// Returns only once the guest is saved in the user DAO, because later steps expect a saved
		// account, for example the loading dialog's switch or the saved-user count.
		WaitFor.until("the saved guest", () -> !EngineController.getInstance().getUserDao().getLastLoginUsername().isEmpty());
		return login[1];
	}

	/**
	 * Registers an account directly through a RegisterRequest, with no screen involved. A refusal
	 * records "failed <ret>", so a failed assertion shows the server's code.
	 */
	private void register(String username, String password, String email) {
		new RegisterRequest(username, password, email) {
			@Override
			protected void onRegisterSuccess(String username, String password, String userId, String displayName) {
				results.add("registered");
			}

			@Override
			protected void onRegisterFailed(int ret, String msg) {
				results.add("failed " + ret);
			}
		}.connect();
		assertEquals("registered", next(results));
	}

	/** The account login screen, reached from the choose-login screen of a first launch. */
	private OriginalLoginActivity accountLogin() {
		// Goes from the choose-login stage to the account login stage and waits there. Every
		// caller starts on LoginStage.
		users.requestFast(game, loginHandler());
		OriginalLoginActivity screen = nextScreen();
		find(on(screen, ChooseLoginStage.class), "Garnetix account").performClick();
		on(screen, LoginStage.class);
		return screen;
	}

	@Test
	public void firstLaunchChoosesAGuestLoginThatIsSaved() {
		String userId = guestLogin();
		assertEquals(userId, users.getActiveUser().getUserId());
		// One guest login leaves exactly one saved username.
		assertEquals(1, EngineController.getInstance().getUserDao().getAllUsernames().length);
	}

	@Test
	public void savedAccountLogsInBehindTheLoadingDialogWhoseSwitchOpensTheSavedAccounts() {
		String userId = guestLogin();
		String guestName = EngineController.getInstance().getUserDao().getLastLoginUsername();

		// With a saved account, the fast login reports the same guest straight away and opens no
		// choose-login screen.
		users.requestFast(game, loginHandler());
		assertEquals("login " + userId + " garnetix_guest", next(results));
		Dialog loading = ShadowDialog.getLatestDialog();
		View switchButton = loading.findViewById(R.id.garnetix_loginloading_switch_btn);
		assertEquals(View.VISIBLE, switchButton.getVisibility());

		// Pressing the loading dialog's switch opens a new screen on the tourist login stage, with
		// the saved guest's name filled in.
		switchButton.performClick();
		View tourist = on(nextScreen(), TouristLoginStage.class);
		assertEquals(guestName, ((EditText) tourist.findViewById(R.id.touris_login_username_edittext)).getText().toString());
	}

	@Test
	public void accountLoginChecksTheFieldsAndShowsTheServersAnswer() {
		register("jobs05", "secret5", null);
		OriginalLoginActivity screen = accountLogin();
		View login = on(screen, LoginStage.class);

		// "p!" fails the local username check, so the format toast appears without a server round
		// trip.
		type(login, R.id.login_username_edittext, "p!");
		type(login, R.id.login_password_edittext, "secret5");
		click(login, R.id.login_login_btn);
		assertEquals(GarnetixString.username_format_incorrect, toast());

		type(login, R.id.login_username_edittext, "jobs05");
		type(login, R.id.login_password_edittext, "wrong5");
		click(login, R.id.login_login_btn);
		// A wrong password only shows the server's error toast. The handler is not called, which
		// leaves results empty and lets the player try again on the same screen.
		WaitFor.until("the server's answer", () -> NetworkUtil.getErrorMessage(NetworkCode.USERNAME_PASSWORD_ERROR).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(results.isEmpty());

		type(login, R.id.login_password_edittext, "secret5");
		click(login, R.id.login_login_btn);
		// The correct password ends the request with user type "garnetix" and closes the screen.
		assertTrue(next(results).endsWith(" garnetix"));
		WaitFor.until("the screen to finish", screen::isFinishing);
	}

	@Test
	public void registerThenLoginNow() {
		// The event manager calls the @Handle method for each UserRegisterEvent. "registered" is
		// expected before the login result, so the event must fire while the success stage is
		// shown, before "login now" is pressed.
		EngineController.getInstance().getEventManager().register(new EventHandler() {
			@Handle(UserRegisterEvent.class)
			private void onRegister(UserRegisterEvent event) {
				results.add("registered");
			}
		});
		OriginalLoginActivity screen = accountLogin();
		click(on(screen, LoginStage.class), R.id.login_to_register_btn);
		View register = on(screen, RegisterStage.class);
		type(register, R.id.register_username_edittext, "jobs06");
		type(register, R.id.register_password_edittext, "secret6");
		type(register, R.id.register_email_edittext, "a6@jobs.test");
		click(register, R.id.register_register_btn);

		View success = on(screen, RegisterSuccessStage.class);
		assertEquals("registered", next(results));
		// The success message names the new account, and "login now" then signs that account in
		// without the password being typed again.
		assertTrue(((TextView) success.findViewById(R.id.registersuccess_message)).getText().toString().contains("jobs06"));
		click(success, R.id.registersuccess_loginnow_btn);
		String login = next(results);
		assertTrue(login, login.endsWith(" garnetix"));
		assertEquals("jobs06", users.getActiveUser().getDisplayName());
		WaitFor.until("the screen to finish", screen::isFinishing);
	}

	@Test
	public void guestUpgradesToAnAccount() {
		String userId = guestLogin();
		// Records "upgraded <id> <type>", "failed" or "cancel".
		users.requestUpgrade(game, new UserUpgradeHandler() {
			@Override
			protected void onUpgradeFailed() {
				results.add("failed");
			}

			@Override
			protected void onUpgradeSuccess(User user) {
				results.add("upgraded " + user.getUserId() + " " + user.getUserType());
			}

			@Override
			protected void onUserCancel() {
				results.add("cancel");
			}
		});
		OriginalLoginActivity screen = nextScreen();
		find(on(screen, ChooseUpgradeStage.class), "Garnetix account").performClick();
		View upgrade = on(screen, GuestUpgradeStage.class);
		type(upgrade, R.id.guest_upgrade_username_edittext, "jobs08");
		type(upgrade, R.id.guest_upgrade_password_edittext, "secret8");
		type(upgrade, R.id.guest_upgrade_email_edittext, "a8@jobs.test");
		click(upgrade, R.id.guest_upgrade_sure_btn);

		// The upgrade keeps the guest's user id and changes only its type to "garnetix".
		assertEquals("upgraded " + userId + " garnetix", next(results));
		click(on(screen, TouristUpgradeSuccessStage.class), R.id.tourist_sure_btn);
		// Confirming the upgrade success stage finishes the screen at once, with no wait needed.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bindEmailToAnAccountByItsPasswordOrToTheSignedInUser() {
		register("jobs09", "secret9", null);
		OriginalLoginActivity screen = accountLogin();
		// From the login stage, the two-field form binds an email to any account given its
		// username and password, with no one signed in.
		click(on(screen, LoginStage.class), R.id.login_to_bindemail_btn);
		View two = on(screen, BindTwoEmailStage.class);
		type(two, R.id.bindemail_username_edittext, "jobs09");
		type(two, R.id.bindemail_password_edittext, "secret9");
		type(two, R.id.bindemail_email_edittext, "a9@jobs.test");
		click(two, R.id.bindemail_sure_btn);
		View success = on(screen, BindEmailSuccessStage.class);
		assertTrue(((TextView) success.findViewById(R.id.bindemailsuccess_message)).getText().toString().contains("a9@jobs.test"));
		click(success, R.id.bindemailsuccess_sure_btn);
		// Closing that success stage ends the open login request as a cancel, since no one logged
		// in.
		assertEquals("cancel", next(results));

		guestLogin();
		// With the guest signed in, bindEmail opens the single-field stage, which binds to the
		// active user and reports "bound" only after the success stage is closed.
		users.bindEmail(game, new BindEmailHandler() {
			@Override
			protected void onCancel() {
				results.add("cancel");
			}

			@Override
			protected void onFailed() {
				results.add("failed");
			}

			@Override
			protected void onSuccess(String data) {
				results.add("bound");
			}
		});
		screen = nextScreen();
		View single = on(screen, BindEmailStage.class);
		type(single, R.id.bindemail_edittext, "a9b@jobs.test");
		click(single, R.id.bindemail_sure_btn);
		success = on(screen, BindEmailSuccessStage.class);
		assertTrue(((TextView) success.findViewById(R.id.bindemailsuccess_message)).getText().toString().contains("a9b@jobs.test"));
		click(success, R.id.bindemailsuccess_sure_btn);
		assertEquals("bound", next(results));
	}

	@Test
	public void restorePasswordRefusesAnUnknownEmail() {
		register("jobs10", "secret10", "a10@jobs.test");
		OriginalLoginActivity screen = accountLogin();
		click(on(screen, LoginStage.class), R.id.login_to_restorepassword_btn);
		View restore = on(screen, RestorePasswordStage.class);

		type(restore, R.id.restorepassword_username_edittext, "nobody@jobs.test");
		click(restore, R.id.restorepassword_sure_btn);
		// An unknown email is refused with the server's EMAIL_NOT_REGISTERED message.
		WaitFor.until("the refusal", () -> NetworkUtil.getErrorMessage(NetworkCode.EMAIL_NOT_REGISTERED).equals(ShadowToast.getTextOfLatestToast()));

		// the player goes back before the server answers: the answer still ends the request
		type(restore, R.id.restorepassword_username_edittext, "a10@jobs.test");
		// A one-element array lets the lambda store the dialog it finds for use after the wait.
		Dialog[] loading = new Dialog[1];
		// While the test holds the server's lock, the request stays open with its progress dialog
		// showing, so going back to the login stage happens before the answer.
		synchronized (server) {
			click(restore, R.id.restorepassword_sure_btn);
			WaitFor.until("the loading dialog", () -> (loading[0] = ShadowDialog.getLatestDialog()) instanceof ProgressDialog && loading[0].isShowing());
			screen.onBackPressed();
			on(screen, LoginStage.class);
		}
		// Once the lock is released the late answer arrives, and it must still close the progress
		// dialog opened by the abandoned stage.
		WaitFor.until("the loading dialog to close", () -> !loading[0].isShowing());

		// After that, a fresh restore from the login stage works normally and names the email in
		// its success message.
		click(on(screen, LoginStage.class), R.id.login_to_restorepassword_btn);
		restore = on(screen, RestorePasswordStage.class);
		type(restore, R.id.restorepassword_username_edittext, "a10@jobs.test");
		click(restore, R.id.restorepassword_sure_btn);
		View success = on(screen, RestorePasswordSuccessStage.class);
		assertTrue(((TextView) success.findViewById(R.id.restorepasswordsuccess_message)).getText().toString().contains("a10@jobs.test"));
	}

	/**
	 * Records "switched <id>", "cancel" or "failed".
	 */
	private SwitchUserHandler switchHandler() {
		return new SwitchUserHandler() {
			@Override
			protected void onLoginSuccess(User user) {
				results.add("switched " + user.getUserId());
			}

			@Override
			protected void onUserCancel() {
				results.add("cancel");
			}

			@Override
			protected void onLoginFailed() {
				results.add("failed");
			}
		};
	}

	@Test
	public void switchToAnAccountAndBackToASavedOneThenLogout() {
		String guest = guestLogin();
		register("jobs11", "secret11", null);
		// Passing true opens the switch straight on the account login stage. Passing false,
		// further down, opens the tourist stage for saved accounts.
		users.requestSwitchUser(game, switchHandler(), true);
		View login = on(nextScreen(), LoginStage.class);
		type(login, R.id.login_username_edittext, "jobs11");
		type(login, R.id.login_password_edittext, "secret11");
		click(login, R.id.login_login_btn);
		assertTrue(next(results).startsWith("switched "));
		assertEquals("jobs11", users.getActiveUser().getDisplayName());
		// The switched-to account is saved beside the guest, which gives 2 saved usernames.
		WaitFor.until("the saved account", () -> EngineController.getInstance().getUserDao().getAllUsernames().length == 2);

		users.requestSwitchUser(game, switchHandler(), false);
		View tourist = on(nextScreen(), TouristLoginStage.class);
		// The tourist stage shows the latest account, "jobs11". Its clear button opens a drop-down
		// of the saved accounts, here 1 entry, which is the guest.
		assertEquals("jobs11", ((EditText) tourist.findViewById(R.id.touris_login_username_edittext)).getText().toString());
		click(tourist, R.id.tourist_login_username_clear);
		ListView saved = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(1, saved.getAdapter().getCount());
		saved.getAdapter().getView(0, null, saved).performClick();
		click(tourist, R.id.garnetix_fragment_tourist_login);
		// Picking the guest's row and pressing the tourist login button switches back to the
		// guest's id.
		assertEquals("switched " + guest, next(results));

		UserLogoutHandler logout = new UserLogoutHandler() {
			@Override
			protected void onUserNotLogin() {
				results.add("not logged in");
			}

			@Override
			protected void onLogoutSuccess(User user) {
				results.add("logged out " + user.getUserId());
			}
		};
		// The first logout reports the guest and clears the active user. A second logout finds no
		// one and reports "not logged in".
		users.requestLogout(logout);
		assertEquals("logged out " + guest, next(results));
		assertNull(users.getActiveUser());
		users.requestLogout(logout);
		assertEquals("not logged in", next(results));
	}

	@Test
	public void aFacebookAccountLogsInAgainWithItsSavedToken() {
		users.requestFast(game, loginHandler());
		find(on(nextScreen(), ChooseLoginStage.class), "Facebook").performClick();
		String login = next(results);
		// The Facebook choice returns at once with user type "facebook".
		assertTrue(login, login.endsWith(" facebook"));
		// the next launch's fast login: no screen, the saved token logs the same account in (not a new guest)
		users.requestFast(game, loginHandler());
		assertEquals(login, next(results));
		// No activity is started, which confirms the second login used the saved token without any
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void privacyConsentIsKept() {
		users.requestFast(game, loginHandler());
		nextScreen();
		Dialog privacy = ShadowDialog.getLatestDialog();
		// The privacy dialog is shown over the first login screen.
		assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
		// the second button opens the policy page, and the dialog stays
		find(privacy.getWindow().getDecorView(), "Privacy policy").performClick();
		// The policy button starts an ACTION_VIEW intent from the game activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		assertTrue(privacy.isShowing());
		privacy.findViewById(R.id.privace_ok).performClick();
		assertTrue(!privacy.isShowing());

		// Reset clears the recorded dialogs, so the null check below covers only the second
		// request. Accepting once stops the dialog from appearing again.
		ShadowDialog.reset();
		users.requestFast(game, loginHandler());
		nextScreen();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void gameRoleAndShareTokenReachTheServer() {
		String userId = guestLogin();
		UserManager.GameUserInfo role = new UserManager.GameUserInfo().setServerId("s1").setUserId("r1").setUsername("Hero");
		// Binding the role is sent to the server in the background, so the test polls the server's
		// roles for this user.
		users.bindGameUserInfo(role);
		WaitFor.until("the role", () -> server.roles(userId).length() > 0);

		// Keeps the text after "label=", which has 6 characters. For example "...?label=abc" gives
		// "abc", and the server must then hold that token for the user.
		users.getShareUrl(game, role, link -> results.add(link.substring(link.indexOf("label=") + 6)));
		String token = next(results);
		WaitFor.until("the share token", () -> token.equals(server.shareToken(userId)));
	}

	/**
	 * Matches on a prefix because scripts end with arguments that vary. The prefix loginResult("0"
	 * matches whatever JSON follows it.
	 */
	private static void answered(String script) {
		WaitFor.until(script, () -> Cocos2dxJavascriptJavaBridge.SCRIPTS.stream().anyMatch(sent -> sent.startsWith(script)));
	}

	@Test
	public void theGamesLogoutEndsTheSession() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		// Clearing the recorded scripts stops answers from earlier steps from satisfying the waits
		// below.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		SdkUtil.platSdkInit();
		answered("AndroidIAPModule.initResult(\"0\")");
		SdkUtil.platLogin();
		find(on(nextScreen(), ChooseLoginStage.class), "Play as guest").performClick();
		answered("AndroidIAPModule.loginResult(\"0\"");

		// The game's logout is answered with logoutResult("0") and leaves no active user.
		SdkUtil.logout();
		answered("AndroidIAPModule.logoutResult(\"0\")");
		assertNull(EngineController.getInstance().getUserManager().getActiveUser());
	}

	/** A launch of the game: SDK init as the script does it at boot. */
	private static void launch() throws Exception {
		// Starts each launch with an empty script record, so the first script read must be the
		// init answer, semicolon included.
		Screens.newProcess();
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		Robolectric.buildActivity(AppActivity.class).setup();
		SdkUtil.platSdkInit();
		assertEquals("AndroidIAPModule.initResult(\"0\");", WaitFor.script(0));
	}

	/** The user id of the next loginResult("0", ...) the game gets. */
	private static String loginResult() throws Exception {
		String script = WaitFor.script(0), head = "AndroidIAPModule.loginResult(\"0\", ";
		assertTrue(script, script.startsWith(head));
		// Trace: AndroidIAPModule.loginResult("0", {"userId":"7"}); has the head removed, then the
		// final ");" dropped, which leaves {"userId":"7"} to parse.
		return new JSONObject(script.substring(head.length(), script.length() - 2)).getString("userId");
	}

	/** The game's platLogin with an account saved; the player presses the loading dialog's switch before the server answers. */
	private OriginalLoginActivity switchBeforeTheSavedLogin() throws Exception {
		Dialog[] loading = new Dialog[1];
		// Holding the server's lock keeps the saved account's login unanswered while the switch is
		// pressed.
		synchronized (server) {
			SdkUtil.platLogin();
			// the saved account's login request may already have opened its progress dialog over it
			WaitFor.until("the loading dialog", () -> (loading[0] = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing()
					&& dialog.findViewById(R.id.garnetix_loginloading_switch_btn) != null).findFirst().orElse(null)) != null);
			loading[0].findViewById(R.id.garnetix_loginloading_switch_btn).performClick();
		}
		return nextScreen();
	}

	@Test
	public void theLoadingDialogsSwitchGivesTheGameThePickedAccountNotTheSavedOne() throws Exception {
		register("jobs12", "secret12", null);
		// The account is registered before the first launch, for use after the switch.
		launch();
		SdkUtil.platLogin();
		find(on(nextScreen(), ChooseLoginStage.class), "Play as guest").performClick();
		String guest = loginResult();
		String guestName = EngineController.getInstance().getUserDao().getLastLoginUsername();

		// the next launch logs the saved guest in behind the loading dialog, which closes with the result
		launch();
		SdkUtil.platLogin();
		// The second launch logs the saved guest in again and returns the same user id.
		assertEquals(guest, loginResult());
		WaitFor.until("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());

		// a launch where the player switches to another account
		launch();
		// On the third launch the switch interrupts the saved login, and the game then receives
		// the account picked on the screen instead.
		OriginalLoginActivity screen = switchBeforeTheSavedLogin();
		click(on(screen, TouristLoginStage.class), R.id.touristlogin_garnetix_login);
		View login = on(screen, LoginStage.class);
		type(login, R.id.login_username_edittext, "jobs12");
		type(login, R.id.login_password_edittext, "secret12");
		click(login, R.id.login_login_btn);
		String account = loginResult();
		// The id given to the game matches the active user.
		assertEquals(users.getActiveUser().getUserId(), account);
		assertEquals("jobs12", users.getActiveUser().getDisplayName());

		// the game's logout, then its login: the switch screen's drop-down offers the other saved account
		SdkUtil.logout();
		answered("AndroidIAPModule.logoutResult(\"0\")");
		// Clears the logout's scripts, so loginResult reads the answer to this login.
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		View tourist = on(switchBeforeTheSavedLogin(), TouristLoginStage.class);
		assertEquals("jobs12", ((EditText) tourist.findViewById(R.id.touris_login_username_edittext)).getText().toString());
		click(tourist, R.id.tourist_login_username_clear);
		ListView saved = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(1, saved.getAdapter().getCount());
		View row = saved.getAdapter().getView(0, null, saved);
		// The drop-down lists the other saved account, the guest, while the shown one is "jobs12".
		assertEquals(guestName, ((TextView) row.findViewById(R.id.dropdown_textview)).getText().toString());
		row.performClick();
		click(tourist, R.id.garnetix_fragment_tourist_login);
		// Picking the guest gives the game the guest's original user id.
		assertEquals(guest, loginResult());
	}
}
