/*
 * Sends each request type of the network package to a StandInServer and checks what its callbacks
 * report. The engine method starts the server and EngineController from the assets config. Every
 * anonymous request subclass writes "ok|..." or "fail|code|message" into answers, and next splits
 * the oldest answer back into fields, so a test reads results in the order the requests answer.
 * Tests that need a signed-in user go through signIn, which registers, logs in and saves the user
 * in EngineController before that user's requests are sent.
 */
package com.garnetix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.EngineController;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.UserManager;
import com.garnetix.standin.ServerState;
import com.garnetix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Each kind of request, sent through NetworkRequest -> NetworkClient -> HttpRequestExecutor to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRequestsTest {
    /**
     * Each entry is one callback's result with its fields joined by |. A null field is written as
     * the text null.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private Context context;
    private ServerState server;

    @Before
    public void engine() throws Exception {
        context = RuntimeEnvironment.getApplication();
        GarnetixRunConfig config = GarnetixRunConfig.initFromXML(context);
        server = StandInServer.start(config.getAppKey()).state();
        EngineController.init(config);
    }

    private String[] next() throws InterruptedException {
        String answer = answers.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        // A limit of -1 keeps trailing empty fields, so "ok|" splits into "ok" and "" rather than
        // a single element.
        return answer.split("\\|", -1);
    }

    private void assertError(int ret) throws InterruptedException {
        String[] answer = next();
        assertEquals("fail", answer[0]);
        assertEquals(String.valueOf(ret), answer[1]);
        // The message must be exactly NetworkUtil's text for that code.
        assertEquals(NetworkUtil.getErrorMessage(ret), answer[2]);
    }

    private void login(String username, String password) {
        new LoginRequest(username, password) {
            @Override
            protected void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType, String extraData) {
                answers.add("ok|" + userId + "|" + loginToken + "|" + userType);
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                answers.add("fail|" + errorCode + "|" + errorMessage);
            }
        }.connect();
    }

    private void register(String username, String password, String email) {
        new RegisterRequest(username, password, email) {
            @Override
            protected void onRegisterSuccess(String username, String password, String userId, String displayName) {
                answers.add("ok|" + userId);
            }

            @Override
            protected void onRegisterFailed(int ret, String msg) {
                answers.add("fail|" + ret + "|" + msg);
            }
        }.connect();
    }

    /**
     * guestLogin and loginWithToken return the request unsent, so a test can either connect it or
     * feed a reply straight into its response.
     */
    private LoginWithTokenRequest loginWithToken(String userId, String token) {
        return new LoginWithTokenRequest(userId, token) {
            @Override
            protected void onLoginWithTokenSuccess(String userId, String displayName, String loginToken, String tpName, String tpProfileId, String userType, String extraData) {
                answers.add("ok|" + userId);
            }

            @Override
            protected void onLoginWithTokenFailed(int ret, String msg) {
                answers.add("fail|" + ret + "|" + msg);
            }
        };
    }

    private GuestLoginRequest guestLogin() {
        return new GuestLoginRequest() {
            @Override
            protected void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType, String extraData) {
                answers.add("ok|" + username + "|" + password + "|" + userId + "|" + loginToken + "|" + userType);
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                answers.add("fail|" + errorCode + "|" + errorMessage);
            }
        };
    }

    private void bindEmail(String email, String userId, String token) {
        new BindEmailRequest(null, null, email, "1", userId, token) {
            @Override
            protected void onSuccess(String email) {
                answers.add("ok|" + email);
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                answers.add("fail|" + errorCode + "|" + errorMessage);
            }
        }.connect();
    }

    private void resetPassword(String email) {
        new PasswordResetRequest(email) {
            @Override
            protected void onPasswordResetSuccess() {
                answers.add("ok");
            }

            @Override
            protected void onPasswordResetFailed(int ret, String msg) {
                answers.add("fail|" + ret + "|" + msg);
            }
        }.connect();
    }

    private void thirdPartyLogin(String accessToken) {
        new ThirdPartyLoginRequest("facebook", accessToken, null, false) {
            @Override
            protected void onLoginSuccess(String userId, String displayName, String loginToken, String tpName, String tpProfileId, String extraData) {
                answers.add("ok|" + userId + "|" + tpName);
            }

            @Override
            protected void onLoginFailed(int ret, String msg) {
                answers.add("fail|" + ret + "|" + msg);
            }
        }.connect();
    }

    /**
     * The receipt goes in the extra map under platform_reciept. Its developerPayload is what the
     * server compares with the order id.
     */
    private void updateOrder(String orderId, String receipt) {
        Map<String, String> extra = new HashMap<>();
        extra.put("platform_reciept", receipt);
        new UpdateOrderRequest(orderId, UpdateOrderRequest.SUCCESS, extra) {
            @Override
            protected void onUpdateOrderSuccess(JSONObject data) {
                answers.add("ok|" + data.optString("status"));
            }

            @Override
            protected void onUpdateOrderFailed(int errorCode, String errorMsg) {
                answers.add("fail|" + errorCode + "|" + errorMsg);
            }
        }.connect();
    }

    /** Signs in as a new account the way the login screens do, and returns its user id and token. */
    private String[] signIn(String username) throws InterruptedException {
        // After login the fields are [1] user id, [2] login token and [3] user type. saveUserInfo
        // stores them in EngineController for the requests that act as the current user, and the
        // returned array holds the user id and token.
        register(username, "secret1", null);
        assertEquals("ok", next()[0]);
        login(username, "secret1");
        String[] session = next();
        EngineController.getInstance().saveUserInfo(username, "secret1", session[1], username, session[2], session[3], "{}");
        return new String[] {session[1], session[2]};
    }

    /** The open pingback is sent synchronously on its caller's thread; a request sent meanwhile still gets a thread of its own. */
    @Test
    public void aRequestSentWhileThePingbackIsAnsweredRunsOnAThreadOfItsOwn() throws Exception {
        BlockingQueue<Thread> loginThreads = new LinkedBlockingQueue<>();
        // The pingback's response starts a login as nobody, which the server rejects, so the
        // failure callback is the one that records its thread.
        PingbackRequest pingback = new PingbackRequest(context, null, 1);
        pingback.request.setResponse(result -> new LoginRequest("nobody", "secret") {
            @Override
            protected void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType, String extraData) {
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                loginThreads.add(Thread.currentThread());
            }
        }.connect());
        // send runs on this test thread, so the response, and the login it starts, begin here. A
        // login answered on this same thread would fail the assert.
        pingback.send();
        Thread loginThread = loginThreads.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer", loginThread);
        assertTrue(loginThread != Thread.currentThread());
    }

    @Test
    public void accountRequestsAnswerFromTheServerState() throws Exception {
        register("player01", "secret1", null);
        // The user id is field 1 of the register answer.
        String userId = next()[1];
        register("player01", "other1", null);
        assertError(NetworkCode.USERNAME_EXISTS);
        // Each refused request is checked by code and message: an existing username, an unknown
        // account, a wrong password.
        login("nobody01", "secret1");
        assertError(NetworkCode.ACCOUNT_DISPEAR);
        login("player01", "wrong1");
        assertError(NetworkCode.USERNAME_PASSWORD_ERROR);
        login("player01", "secret1");
        String[] session = next();
        assertEquals(userId, session[1]);

        // A login with the token just issued succeeds for the same user id. One with a token the
        // server never gave fails with TOKEN_INVALID.
        loginWithToken(userId, session[2]).connect();
        assertEquals("ok|" + userId, String.join("|", next()));
        // the signed parameters (user id, login token) stay out of the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // String.valueOf turns a null log message into "null", so contains can run on every
            // entry.
            assertFalse(item.msg, String.valueOf(item.msg).contains(session[2]));
        }
        loginWithToken(userId, "stale").connect();
        assertError(NetworkCode.TOKEN_INVALID);

        // A second email on an account that already has one is refused, and a reset works only for
        // an email bound to an account.
        bindEmail("p1@mail.test", userId, session[2]);
        assertEquals("ok|p1@mail.test", String.join("|", next()));
        bindEmail("p1b@mail.test", userId, session[2]);
        assertError(NetworkCode.BOUND_EMAIL_ALREADY);
        resetPassword("p1@mail.test");
        assertEquals("ok", next()[0]);
        resetPassword("p9@mail.test");
        assertError(NetworkCode.EMAIL_NOT_REGISTERED);

        guestLogin().connect();
        // Guest fields are [1] username, [2] password, [3] user id, [4] token and [5] user type.
        // Logging in with the generated username and password gives the same user id.
        String[] guest = next();
        assertEquals("garnetix_guest", guest[5]);
        login(guest[1], guest[2]);
        assertEquals(guest[3], next()[1]);
        // The upgrade takes the guest's token and user id, and keeps that id under the new
        // username player02.
        new GuestUpgradeRequest("player02", "secret2", "p2@mail.test", guest[4], guest[3]) {
            @Override
            protected void onUpgradeSuccess(String username, String password, String userId, String displayName, String loginToken, String userType, String extraData) {
                answers.add("ok|" + userId + "|" + username);
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                answers.add("fail|" + errorCode + "|" + errorMessage);
            }
        }.connect();
        assertEquals("ok|" + guest[3] + "|player02", String.join("|", next()));

        thirdPartyLogin("fb-access-1");
        String[] facebook = next();
        assertEquals("facebook", facebook[2]);
        // The same access token resolves to the same user, so the second login returns the first
        // one's id.
        thirdPartyLogin("fb-access-1");
        assertEquals(facebook[1], next()[1]);

        new PreLoginRequest(context, "email", "code=1") {
            @Override
            protected void onPreLoginSuccess(JSONObject data) {
                answers.add("ok|" + data.optString("query_string"));
            }

            @Override
            protected void onPreLoginFailed(int ret, String msg) {
                answers.add("fail|" + ret + "|" + msg);
            }
        }.connect();
        // The pre-login reply echoes back the query string sent, code=1.
        assertEquals("ok|code=1", String.join("|", next()));
    }

    /** A success whose data lacks a field the login needs ends the login as a failure, not silently. */
    @Test
    public void aSuccessReplyMissingAFieldIsAFailure() throws Exception {
        JSONObject noExtraData = new JSONObject().put("user_id", "1").put("display_name", "guest1")
                .put("login_token", "t1").put("username", "guest1").put("password", "p1");
        // Calling onResponse directly with NO_ERROR skips the network. The data holds only
        // user_id, display_name, login_token, username and password, and both the guest login and
        // the token login report PARSE_JSON_ERROR through their failure callback.
        guestLogin().getResponse().onResponse(new Response.Result(NetworkCode.NO_ERROR, noExtraData));
        assertError(NetworkCode.PARSE_JSON_ERROR);
        loginWithToken("1", "t1").getResponse().onResponse(new Response.Result(NetworkCode.NO_ERROR, noExtraData));
        assertError(NetworkCode.PARSE_JSON_ERROR);
    }

    @Test
    public void requestsOfTheSignedInUser() throws Exception {
        String[] session = signIn("player03");

        new AdditionalUserInfoRequest() {
            @Override
            protected void onSuccess(String userInfo) {
                answers.add("ok|" + userInfo);
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                answers.add("fail|" + errorCode + "|" + errorMessage);
            }
        }.requestUserInfo(session[0]);
        // The user info comes as a JSON string whose user_id is the signed-in user's.
        assertEquals(session[0], new JSONObject(next()[1]).getString("user_id"));

        // The game-role bind has no callback here, so the server's roles for the user are polled
        // every 100 ms, up to 300 times, about 30 seconds.
        new BindGameUserRequest(context, new UserManager.GameUserInfo().setServerId("s1").setUserId("r1").setUsername("Hero")).connect();
        for (int i = 0; i < 300 && server.roles(session[0]).length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("Hero", server.roles(session[0]).getJSONObject(0).getString("game_user_name"));

        PaymentManager.PaymentRequest payment = new PaymentManager.PaymentRequest();
        payment.setProductId("gold100");
        payment.setProductName("100 gold");
        payment.setAmount(0.99f);
        payment.setCurrency("USD");
        payment.setServerId("s1");
        payment.setGameUserId("r1");
        payment.setGameUsername("Hero");
        new CreateOrderRequest("google", payment) {
            @Override
            protected void onCreateOrderSuccess(String orderId, JSONObject extraData) {
                answers.add("ok|" + orderId);
            }

            @Override
            protected void onCreateOrderFailed(int error, String errorMsg) {
                answers.add("fail|" + error + "|" + errorMsg);
            }
        }.connect();
        // The order id is field 1 of the create-order answer.
        String orderId = next()[1];

        // A payload that differs from the order id fails verification. An order id the server
        // never issued is unknown even with a matching payload. A payload equal to the order id
        // completes the order with status 3.
        updateOrder(orderId, "{\"developerPayload\":\"GX0\"}");
        assertError(NetworkCode.PAY_VERIFY_ORDER_FAILED);
        updateOrder("GX0", "{\"developerPayload\":\"GX0\"}");
        assertError(NetworkCode.PAY_ORDERID_NOT_EXISTS);
        updateOrder(orderId, "{\"developerPayload\":\"" + orderId + "\"}");
        assertEquals("ok|3", String.join("|", next()));
    }

    @Test
    public void theEnvelopeIsSignedAndAWrongSignIsRefused() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("email", "p3@mail.test");
        // The envelope is built by hand: data is the URL-encoded JSON of the parameters, and sign
        // is a value the client did not compute. Its encryptToBase64 form is sent as the only
        // parameter, a.
        String data = URLEncoder.encode(new JSONObject(params).toString(), "UTF-8");
        JSONObject forged = new JSONObject().put("sign", "0123abcd").put("data", data);

        NetworkRequest request = new NetworkRequest()
                .setRequestAddress(NetworkUtil.getApiUrl("user") + "/api/usercenter/password_reset")
                .addParam("a", NetworkUtil.encryptToBase64(forged))
                .setResponse(new Response() {
                    @Override
                    public void onResponse(Result result) {
                        // Only the code matters here, so the message is taken from NetworkUtil to
                        // fit assertError.
                        answers.add("fail|" + result.getCode() + "|" + NetworkUtil.getErrorMessage(result.getCode()));
                    }
                });
        request.connect();
        assertError(NetworkCode.UNAUTHORIZED_ACCESS);

        // the same parameters under the client's own sign reach the route
        resetPassword("p3@mail.test");
        assertError(NetworkCode.EMAIL_NOT_REGISTERED);
    }
}
