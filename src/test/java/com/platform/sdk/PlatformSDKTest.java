/*
 * Every test starts from a blank plug-in. setUp resets PlatformSDK's singleton and note, drops
 * MSDK's login record and the callback list, and then builds a fresh server, the union config, the
 * activity and the plug-in, in that order. Platform answers are handed straight to the listener
 * that the plug-in registered, the way the host forwards them, and server answers are awaited by
 * running the main looper. Assertions go by the text that the LTUnionSDK stub records for each
 * callback and by the server's balance. All of them follow from the product's price of 6 at rate
 * 10.0, which needs 60.
 */
package com.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bh.sdk.IActivityListener;
import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.LTProduct;
import com.bh.sdk.UnionSDKInterface;
import com.bh.server.UnionPayServer;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.request.UnipayGameRequest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The plug-in's jobs, joined as the union SDK joins them: PlatformUser and PlatformPay on an activity. */
@RunWith(RobolectricTestRunner.class)
// Instrumented, so that the plug-in reads the time from Robolectric's clock, which the lifecycle test moves.
@Config(instrumentedPackages = "com.platform.sdk")
public class PlatformSDKTest {
    private final List<String> callbacks = LTUnionSDK.getInstance().callbacks;
    /**
     * Price 6 at rate 10.0, so each test needs 60 of the balance for this product; for example, a
     * balance of 25 leaves 35 to recharge.
     */
    private final LTProduct product = new LTProduct("元宝", "6", "10.0", "钻石", "order-1");
    private UnionPayServer server;
    private Activity activity;
    private PlatformUser user;
    private PlatformPay pay;

    @Before
    public void setUp() throws Exception {
        // instance is private and static, so it is reset through reflection; without that reset,
        // and the reset of tennote, the singleton or the login note from an earlier test would
        // carry over.
        Field instance = PlatformSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PlatformSDK.tennote = null;
        // Drops MSDK's kept login record, so a record exists only where a test logs in.
        WGPlatform.WGLogout();
        // The LTUnionSDK singleton outlives each test, so its list must be emptied here.
        callbacks.clear();
        // A new server per test starts with no balances, on a fresh port that the union config is
        // then pointed at.
        server = new UnionPayServer("7", "/notify");
        UnionSDKInterface union = UnionSDKInterface.getInstance();
        union.params.put("qqAppId", "1101");
        union.params.put("qqAppKey", "qqkey");
        union.params.put("wxAppId", "wx01");
        union.params.put("wxAppKey", "wxkey");
        union.domain = server.url();
        union.channel = "7";
        union.gameId = "g1";
        union.notifyUrl = server.url() + "/notify";
        // The activity and the plug-in come last, after the config that the plug-in hands to MSDK
        // when it starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        user = new PlatformUser(activity);
        pay = new PlatformPay(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The listener that the plug-in registered when it was created; tests call it wherever the
     * host would forward the activity's lifecycle.
     */
    private IActivityListener host() {
        return LTUnionSDK.getInstance().getActivityCallback();
    }

    /** The platform app's answer, as it reaches the game's activity. */
    private static Intent answer(int flag, EPlatform platform, String openid, int[] types, String[] values) {
        // pf and pf_key are derived from the openid, so "oq" gives pf-oq and pfkey-oq, which the
        // Unipay test checks. Flag 0 means success, and only a successful answer is kept as MSDK's
        // login record.
        return new Intent().putExtra(WGPlatform.FLAG, flag).putExtra(WGPlatform.PLATFORM, platform.val())
                .putExtra(WGPlatform.OPEN_ID, openid).putExtra(WGPlatform.PF, "pf-" + openid)
                .putExtra(WGPlatform.PF_KEY, "pfkey-" + openid)
                .putExtra(WGPlatform.TOKEN_TYPES, types).putExtra(WGPlatform.TOKEN_VALUES, values);
    }

    private void loginQQ() {
        // Runs synchronously: the QQ answer carries access token acc as type 1 and pay token
        // paytok as type 2, and it gives the first callback at once.
        host().onNewIntent(answer(0, EPlatform.ePlatform_QQ, "oq", new int[] {1, 2}, new String[] {"acc", "paytok"}));
    }

    /** Taps the image above the label in the login dialog. */
    private void tap(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) find(dialog.getWindow().getDecorView(), label).getParent()).getChildAt(0).performClick();
    }

    /** Runs the main looper, where the answers of the platform and of the server arrive, until the condition holds. */
    private void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling with a 20 ms sleep, about 10 s in all; the sleep gives the
        // server's threads time to answer.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On a timeout the failure message lists the callbacks received so far.
        assertTrue(callbacks.toString(), condition.getAsBoolean());
    }

    private void idleUntil(int count) throws InterruptedException {
        idleUntil(() -> callbacks.size() >= count);
        // Also fails where more callbacks arrived than count, so each step must add exactly the
        // callbacks it expects.
        assertEquals(count, callbacks.size());
    }

    /** Waits out DsfPayment's second balance check, 3 s after the first, and any withhold that it starts. */
    private void waitOutTheSecondBalanceCheck() throws InterruptedException {
        // These waits are in real time: 4 s covers the 3 s gap before idling runs what is due, and
        // the further 0.5 s and idle take in the answer to any withhold.
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with QQ, and pays with the balance on the server; the balance covers the price. */
    private View openExchangeScreen(int balance) throws InterruptedException {
        // credit adds to the openid's balance, so a second call in the same test stacks on
        // whatever is left.
        server.credit("oq", balance);
        pay.pay(product);
        // The balance query goes over HTTP, so the exchange screen's intent appears only after its
        // answer has been idled in.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DsfPayment.class, started).setup().get().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Start
    @Test
    public void initHandsTheChannelParametersToMsdkAndRegistersTheListener() {
        // The offer id used for paying is the QQ app id.
        assertEquals("1101", WGPlatform.getBaseInfo().qqAppId);
        assertEquals("1101", WGPlatform.getBaseInfo().offerId);
        assertEquals("wx01", WGPlatform.getBaseInfo().wxAppId);
        assertNotNull(host());
    }

    // Login dialog
    @Test
    public void tappingQQWithoutARecordStartsTheQQApp() {
        user.login();
        tap("QQ登录");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // With no login record, tapping starts the platform's app, here QQ with the QQ app id.
        assertEquals("com.tencent.mobileqq", started.getPackage());
        assertEquals("1101", started.getStringExtra("appid"));
    }

    @Test
    public void aRecordOfTheTappedPlatformLogsInFromItBehindTheWaitingDialog() throws Exception {
        // loginQQ leaves a QQ record, so tapping QQ logs in from that record instead of starting
        // the app; the login arrives only after the looper runs, hence the wait for the second
        // callback.
        loginQQ();
        user.login();
        tap("QQ登录");
        assertTrue(PlatformSDK.mAutoLoginWaitingDlg.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleUntil(2);
        assertEquals("login 4  [openid=oq, accessToken=acc]", callbacks.get(1));
        assertFalse(PlatformSDK.mAutoLoginWaitingDlg.isShowing());

        // The kept record is QQ's, so tapping WeChat still starts the WeChat app.
        user.login();
        tap("微信登录");
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    // Login answers
    @Test
    public void aQQAnswerStoresTheNoteAndCallsBackWithOpenidAndAccessToken() {
        loginQQ();
        assertEquals(List.of("login 4  [openid=oq, accessToken=acc]"), callbacks);
        // For QQ, the type-2 token serves as both the pay token and the open key.
        assertEquals("paytok", PlatformSDK.tennote.getPay_token());
        assertEquals("paytok", PlatformSDK.tennote.getOpenKey());
        assertEquals("kp_actoken", PlatformSDK.tennote.getSessionType());
    }

    @Test
    public void aWeChatAnswerTakesTheTypeThreeToken() {
        // A WeChat answer may come through onActivityResult. Only its type-3 token is used, the
        // type-1 value is ignored, and the pay token stays empty.
        host().onActivityResult(1, Activity.RESULT_OK,
                answer(0, EPlatform.ePlatform_Weixin, "ow", new int[] {1, 3}, new String[] {"no", "wxacc"}));
        assertEquals(List.of("login 4  [openid=ow, accessToken=wxacc]"), callbacks);
        assertEquals("", PlatformSDK.tennote.getPay_token());
        assertEquals("wxacc", PlatformSDK.tennote.getOpenKey());
        assertEquals("wc_actoken", PlatformSDK.tennote.getSessionType());
    }

    @Test
    public void aFailedAnswerClosesTheWaitingDialogShowsItsToastAndCallsNothing() {
        // Opens the waiting dialog first so that its closing can be seen. Flag 1001 is not 0, so
        // the answer fails: no note, no platform, only the toast.
        PlatformSDK.startWaiting();
        host().onNewIntent(answer(1001, EPlatform.ePlatform_QQ, "oq", null, null));
        assertFalse(PlatformSDK.mAutoLoginWaitingDlg.isShowing());
        assertEquals("登录取消，请重新授权", ShadowToast.getTextOfLatestToast());
        assertTrue(callbacks.isEmpty());
        assertNull(PlatformSDK.tennote);
        assertEquals(EPlatform.ePlatform_None, PlatformSDK.getInstance().getPlatform());
    }

    // Logout
    @Test
    public void logoutEndsTheSessionAndCallsBackNine() {
        loginQQ();
        user.logout();
        // The logout callback follows the login one.
        assertEquals("logout 9 ", callbacks.get(1));
        assertEquals(EPlatform.ePlatform_None, PlatformSDK.getInstance().getPlatform());
    }

    // Auto-login on resume
    @Test
    public void aResumeMoreThanHalfAnHourAfterThePauseLogsInAgain() throws Exception {
        loginQQ();
        SystemClock.setCurrentTimeMillis(1_000_000_000L);
        host().onPause();
        // Exactly 1800 s after the pause is not enough, so this resume starts no login.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1800));
        host().onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callbacks.size());

        host().onPause();
        // 1801 s after the second pause, the resume shows the waiting dialog and logs in again
        // from the kept record, which gives the second callback.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1801));
        host().onResume();
        assertTrue(PlatformSDK.mAutoLoginWaitingDlg.isShowing());
        idleUntil(2);
    }

    // Pay
    @Test
    public void payNeedsALoginAndASuccessfulBalanceQuery() throws Exception {
        pay.pay(product);
        // Without a login note, pay stops at once with this toast.
        assertEquals("请先登录应用宝", ShadowToast.getTextOfLatestToast());

        loginQQ();
        // The server only answers /SDK7/get_balance, so channel 8 asks for a path it lacks and the
        // query fails.
        UnionSDKInterface.getInstance().channel = "8";
        pay.pay(product);
        idleUntil(() -> "账户余额查询失败".equals(ShadowToast.getTextOfLatestToast()));
        // The reset lets the next wait see a fresh toast rather than the old one.
        ShadowToast.reset();
        UnionSDKInterface.getInstance().channel = "7";
        // An empty gameid makes the server answer ret 1, which is also a failure.
        UnionSDKInterface.getInstance().gameId = "";
        pay.pay(product);
        idleUntil(() -> "账户余额查询失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure gave a pay callback; the one callback is the login.
        assertEquals(1, callbacks.size());
    }

    @Test
    public void aShortfallGoesToUnipayWhoseUnpaidOrCancelledAnswerIsCalledBack() throws Exception {
        loginQQ();
        // A balance of 25 against 60: the shortfall of 35 goes to Unipay as saveValue, along with
        // the note's fields and the pf values from the answer.
        server.credit("oq", 25);
        pay.pay(product);
        idleUntil(2);
        // With no answer set, the Unipay result gives pay 13.
        assertEquals("pay 13 ", callbacks.get(1));
        UnipayGameRequest request = UnipayPlugAPI.getLastRequest();
        assertEquals("35", request.saveValue);
        assertEquals("1101", request.offerId);
        assertEquals("oq", request.openId);
        assertEquals("paytok", request.openKey);
        assertEquals("openid", request.sessionId);
        assertEquals("kp_actoken", request.sessionType);
        assertEquals("pf-oq", request.pf);
        assertEquals("pfkey-oq", request.pfKey);
        // resData decodes to an image 96 pixels wide.
        assertEquals(96, BitmapFactory.decodeByteArray(request.resData, 0, request.resData.length).getWidth());

        // An answer of -1 gives pay 12.
        UnipayPlugAPI.answerNextForTest(-1);
        pay.pay(product);
        idleUntil(3);
        assertEquals("pay 12 ", callbacks.get(2));
    }

    @Test
    public void aPaidAnswerWithholdsThePriceOnceTheBalanceCoversIt() throws Exception {
        loginQQ();
        server.credit("oq", 25);
        // A paid answer (0) shows the toast and then waits on the balance; adding 35 brings it to
        // 60, which is withheld, leaving 0.
        UnipayPlugAPI.answerNextForTest(0);
        pay.pay(product);
        idleUntil(() -> "如未能及时到账请再次打开该档位进行兑换".equals(ShadowToast.getTextOfLatestToast()));
        server.credit("oq", 35);
        idleUntil(2);
        assertEquals("pay 11 ", callbacks.get(1));
        // The second balance check withholds nothing more, so there is no third callback.
        waitOutTheSecondBalanceCheck();
        assertEquals(2, callbacks.size());
        assertEquals(0, server.balance("oq"));
    }

    // Exchange screen
    @Test
    public void aCoveringBalanceOpensTheExchangeScreenWhoseExchangeWithholdsThePrice() throws Exception {
        loginQQ();
        // A balance of 100 covers 60: the screen shows the balance and the 60 needed, and
        // exchanging withholds 60, leaving 40.
        View screen = openExchangeScreen(100);
        assertNotNull(find(screen, "100"));
        assertNotNull(find(screen, "需60"));
        find(screen, "兑换").performClick();
        idleUntil(2);
        assertEquals("pay 11 ", callbacks.get(1));
        assertEquals(40, server.balance("oq"));
    }

    @Test
    public void theExchangeScreenReportsARefusalRechargesAndWithholdsThePriceOnceAndCloses() throws Exception {
        loginQQ();
        // The screen opens at a balance of 60, then the server's balance drops to 30, so the
        // withhold is refused and the server's message 余额不足 follows code 12.
        View screen = openExchangeScreen(60);
        server.credit("oq", -30);
        find(screen, "兑换").performClick();
        idleUntil(2);
        assertEquals("pay 12 余额不足", callbacks.get(1));

        // Another 30 on top of the 30 left makes 60, which opens the screen again; the credit of
        // 60 after that makes 120.
        screen = openExchangeScreen(30);
        server.credit("oq", 60);
        UnipayPlugAPI.answerNextForTest(0);
        find(screen, "充值").performClick();
        // Recharging asks Unipay for the full 60.
        assertEquals("60", UnipayPlugAPI.getLastRequest().saveValue);
        idleUntil(3);
        waitOutTheSecondBalanceCheck();
        // A single withhold of 60 out of 120 leaves 60; the later balance check withholds nothing.
        assertEquals(List.of("pay 12 余额不足", "pay 11 "), callbacks.subList(1, callbacks.size()));
        assertEquals(60, server.balance("oq"));
        // The close control is the fourth child of the row that holds the balance label.
        View close = ((ViewGroup) find(screen, "代币账户余额   ").getParent()).getChildAt(3);
        close.performClick();
        assertTrue(((Activity) close.getContext()).isFinishing());
    }
}
