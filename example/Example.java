/*
 * Drives the plug-in through one whole session against a local UnionPayServer and a Robolectric
 * activity, and prints each union SDK callback as it arrives. The union SDK singleton is filled
 * first, and only then are PlatformUser and PlatformPay created; creating them registers the
 * activity listener that is read just after. The steps run in a fixed order: a QQ login through
 * the dialog and a hand-made platform answer, then a pay whose balance covers the price and so
 * opens the exchange screen, then a logout. Each step waits for its own callback, counted from the
 * start, before the next one begins.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bh.sdk.IActivityListener;
import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.LTProduct;
import com.bh.sdk.UnionSDKInterface;
import com.bh.server.UnionPayServer;
import com.platform.sdk.DsfPayment;
import com.platform.sdk.PlatformPay;
import com.platform.sdk.PlatformUser;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: does the union SDK's part for the plug-in, under Robolectric, and prints each callback that the union
 * SDK receives. Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The list belongs to the process-wide LTUnionSDK singleton; await() counts its entries, so
     * each step must add exactly one callback.
     */
    private final List<String> callbacks = LTUnionSDK.getInstance().callbacks;

    @Test
    public void run() throws Exception {
        UnionPayServer server = new UnionPayServer("7", "/notify");
        UnionSDKInterface union = UnionSDKInterface.getInstance();
        union.params.put("qqAppId", "1101");
        union.params.put("qqAppKey", "qqkey");
        union.params.put("wxAppId", "wx01");
        union.params.put("wxAppKey", "wxkey");
        // All server calls go to the loopback port that the server picked, and the notify URL uses
        // the same server, whose withhold path is /notify.
        union.domain = server.url();
        union.channel = "7";
        union.gameId = "g1";
        union.notifyUrl = server.url() + "/notify";

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();
        PlatformUser user = new PlatformUser(activity);
        PlatformPay pay = new PlatformPay(activity);
        IActivityListener listener = LTUnionSDK.getInstance().getActivityCallback();
        System.out.println("init: listener registered: " + (listener != null));

        user.login();
        // The dialog shows each platform as an image with its label below it, so the click goes to
        // the first child of the label's parent, the image, and that starts the QQ app.
        View label = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "QQ登录");
        ((ViewGroup) label.getParent()).getChildAt(0).performClick();
        System.out.println("login: QQ tapped, started " + shadowOf(activity).getNextStartedActivity());
        // The host normally forwards the activity's lifecycle to the listener, so each activity
        // step here is paired by hand with the same call on the listener: pause, the new intent
        // carrying the answer, then resume.
        game.pause();
        listener.onPause();
        // A successful QQ answer (flag 0): token type 1 carries the access token that the login
        // callback reports, and type 2 carries the pay token.
        Intent qqAnswer = new Intent().putExtra(WGPlatform.FLAG, 0)
                .putExtra(WGPlatform.PLATFORM, EPlatform.ePlatform_QQ.val())
                .putExtra(WGPlatform.OPEN_ID, "openid-1").putExtra(WGPlatform.PF, "pf").putExtra(WGPlatform.PF_KEY, "pfkey")
                .putExtra(WGPlatform.TOKEN_TYPES, new int[] {1, 2})
                .putExtra(WGPlatform.TOKEN_VALUES, new String[] {"access-1", "pay-1"});
        game.newIntent(qqAnswer);
        listener.onNewIntent(qqAnswer);
        game.resume();
        listener.onResume();
        // Waits for the first callback, the login one.
        await(1);

        // The balance is set before paying because pay queries it first; 100 covers the 60 needed
        // (price 6 at rate 10.0), so the exchange screen opens and no recharge is asked.
        server.credit("openid-1", 100);
        pay.pay(new LTProduct("60元宝", "6", "10.0", "钻石", "order-1"));
        // The balance answer comes back over HTTP and is handled on the main looper, so the
        // started activity only shows up after some idling.
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            idle();
        }
        // The screen is built from the intent that pay started, so it reads what pay put into that
        // intent.
        DsfPayment screen = Robolectric.buildActivity(DsfPayment.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        System.out.println("pay: balance 100 covers 需60, exchange screen shown");
        find(screen.getWindow().getDecorView(), "兑换").performClick();
        // Exchanging withholds 60 on the server and gives the second callback, so the balance
        // printed next is 40.
        await(2);
        System.out.println("pay: balance left on the server: " + server.balance("openid-1"));

        // Logging out gives the third callback.
        user.logout();
        await(3);
        server.stop();
    }

    /**
     * Idles until at least count callbacks exist, then prints the count-th one, so the calls must
     * use counts 1, 2, 3 in order, one per step.
     */
    private void await(int count) throws InterruptedException {
        while (callbacks.size() < count) {
            idle();
        }
        System.out.println("union SDK callback: " + callbacks.get(count - 1));
    }

    private static void idle() throws InterruptedException {
        // Runs what is queued on the main looper, then sleeps so that the server's threads can
        // answer and post back.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; gives
     * null when none matches.
     */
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
}
