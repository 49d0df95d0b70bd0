/*
 * Singleton that joins the union SDK to MSDK. It reads app ids and keys from the SDK config,
 * initialises MSDK with them, forwards activity lifecycle events, registers MsdkCallback and shows
 * the login chooser. Login results land in the static tennote, which pay() later reads to query
 * the game balance and then choose between a top-up and a direct billing request.
 * initSDK(Activity, SDKConfigData) must run first, because it sets the static activity used by
 * startWaiting and the pay toast, and the static ids that initSDK(Activity) hands to MSDK.
 * startWaiting and stopWaiting manage one shared progress dialog around login attempts.
 */
package com.platform.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.sdk.IActivityListener;
import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.LTEntity;
import com.bh.sdk.LTProduct;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.SDKConfigData;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.utils.BJImageUtils;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tools.libproject.data.JJJson;
import com.tools.libproject.network.NetworkManager;
import com.tools.libproject.network.StringCallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlatformSDK {

    /**
     * Created on the first getInstance call; later calls return that same object.
     */
    private static PlatformSDK instance = null;
    /**
     * Set only by initSDK(Activity, SDKConfigData), which must run before startWaiting or the
     * toast in pay() can use it.
     */
    private static Activity activity;

    public static PlatformSDK getInstance() {
        if (instance == null) {
            instance = new PlatformSDK();
        }
        return instance;
    }

    private PlatformSDK() {
    }

    /**
     * Filled by parseSDKParams and copied into MsdkBaseInfo by initSDK(Activity). Calling
     * initSDK(Activity) on its own passes whatever an earlier call stored, or null.
     */
    public static String qqAppId;
    public static String qqAppKey;
    public static String wxAppId;
    public static String wxAppKey;

    /**
     * 解析SDK配置参数
     *
     * @param params
     */
    private void parseSDKParams(SDKConfigData params) {
        qqAppId = params.getString("qqAppId");
        qqAppKey = params.getString("qqAppKey");
        wxAppId = params.getString("wxAppId");
        wxAppKey = params.getString("wxAppKey");
    }

    /**
     * SDK初始化入口函数
     *
     * @param context
     * @param params
     */
    public void initSDK(Activity context, SDKConfigData params) {
        // 解析SDK配置参数
        activity = context;
        // Parsing must come before the MSDK setup below, because initSDK(Activity) reads the
        // static ids and keys that parseSDKParams fills.
        parseSDKParams(params);
        // SDK初始化
        initSDK(context);
    }

    /**
     * SDK初始化
     *
     * @param context
     */
    public void initSDK(final Activity context) {

        // 设置生命周期回调
        LTUnionSDK.getInstance().LTsetActivityCallback(new IActivityListener() {

            @Override
            public void onStop() {
                WGPlatform.onStop();

            }

            @Override
            public void onResume() {
                WGPlatform.onResume();

                // pauseTime is in seconds, and 0 means no pause has happened yet. Example: a pause
                // at 1000 s and a resume at 2801 s gives 1801 > 1800, so a stored-login attempt
                // starts behind the waiting dialog. A resume at 2800 s gives exactly 1800 and
                // skips it.
                if (pauseTime != 0
                        && System.currentTimeMillis() / 1000 - pauseTime > 1800) {
                    Logger.d("MsdkStart", "start auto login");
                    // 距离上次暂停超过30分钟,自动登录
                    PlatformSDK.startWaiting();
                    WGPlatform.WGLoginWithLocalInfo();
                } else {
                    Logger.d("MsdkStart", "do not start auto login");
                }

            }

            @Override
            public void onRestart() {
                WGPlatform.onRestart();

            }

            @Override
            public void onPause() {
                WGPlatform.onPause();
                // Kept in whole seconds to match the comparison in onResume.
                pauseTime = System.currentTimeMillis() / 1000;

            }

            @Override
            public void onNewIntent(Intent newIntent) {
                // Both branches pass the intent to WGPlatform.handleCallback; the check only
                // changes what is logged.
                if (WGPlatform.wakeUpFromHall(newIntent)) {
                    Logger.d("LoginPlatform is Hall");
                    Logger.d(newIntent);
                    WGPlatform.handleCallback(newIntent);
                } else {
                    Logger.d("LoginPlatform is not Hall");
                    Logger.d(newIntent);
                    WGPlatform.handleCallback(newIntent);
                }

            }

            @Override
            public void onDestroy() {
                WGPlatform.onDestory(context);

            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                WGPlatform.onActivityResult(requestCode, resultCode, data);
            }
        });
        // 初始化SDK

        // 配置参数
        MsdkBaseInfo baseInfo = new MsdkBaseInfo();
        baseInfo.qqAppId = qqAppId;
        baseInfo.qqAppKey = qqAppKey;
        baseInfo.wxAppId = wxAppId;
        baseInfo.wxAppKey = wxAppKey;
        // offerId reuses qqAppId; no separate offer id is read from the config.
        baseInfo.offerId = qqAppId;
        // The observer is registered below before handleCallback processes the launch intent, so a
        // result produced by that intent can reach MsdkCallback.
        WGPlatform.Initialized(context, baseInfo);
        // 设置要申请的权限
        WGPlatform.WGSetPermission(16777215);
        // 设置登陆回调
        WGPlatform.WGSetObserver(new MsdkCallback(context));
        // 处理从大厅或平台拉起时的回调
        if (WGPlatform.wakeUpFromHall(context.getIntent())) {
            // As in onNewIntent, both branches hand the launch intent on and only the log text
            // differs.
            Logger.e("LoginPlatform is Hall");
            Logger.d(context.getIntent());
            WGPlatform.handleCallback(context.getIntent());
        } else {
            Logger.e("LoginPlatform is not Hall");
            Logger.d(context.getIntent());
            WGPlatform.handleCallback(context.getIntent());
        }
    }

    /**
     * Only opens the chooser dialog; an MSDK login starts when one of its icons is tapped.
     */
    public void login(Activity context) {
        show(context);
    }

    @SuppressLint("NewApi")
    public void show(Activity activity) {
        // Builds a vertical layout holding one horizontal row of two icon-over-label columns, QQ
        // on the left with a 50 px right margin and Weixin on the right, and shows it in a
        // cancelable AlertDialog.
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParam);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout btnlayout = new LinearLayout(activity);
        btnlayout.setOrientation(LinearLayout.HORIZONTAL);
        btnlayout.setGravity(Gravity.CENTER);
        btnlayout.setPadding(10, 10, 10, 10);

        LinearLayout btnqqlayout = new LinearLayout(activity);
        btnqqlayout.setOrientation(LinearLayout.VERTICAL);
        btnqqlayout.setGravity(Gravity.CENTER_VERTICAL);
        btnqqlayout.setPadding(10, 10, 10, 10);

        LinearLayout.LayoutParams btnqqlayoutParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        btnqqlayoutParam.setMargins(0, 0, 50, 0);
        btnqqlayout.setLayoutParams(btnqqlayoutParam);

        // 创建ImageView 对象
        final ImageView btnqq = new ImageView(activity);
        // 为ImageView 设置图片
        btnqq.setImageDrawable(BJImageUtils.getDrawableFromAssetFile(activity, "ltImage/logo_qq_checked.png"));
        TextView textqq = new TextView(activity);
        // 文本
        textqq.setText("QQ登录");
        // 文本水平居中
        textqq.setGravity(Gravity.CENTER_HORIZONTAL);
        // 字体大小
        textqq.setTextSize(12);

        btnqqlayout.addView(btnqq);
        btnqqlayout.addView(textqq);

        LinearLayout btnwxlayout = new LinearLayout(activity);
        btnwxlayout.setOrientation(LinearLayout.VERTICAL);
        btnwxlayout.setGravity(Gravity.CENTER_VERTICAL);
        btnwxlayout.setPadding(10, 10, 10, 10);
        // 创建ImageView 对象
        final ImageView btnwx = new ImageView(activity);
        // 为ImageView 设置图片
        btnwx.setImageDrawable(BJImageUtils.getDrawableFromAssetFile(activity, "ltImage/logo_wechat_checked.png"));

        TextView textwx = new TextView(activity);
        // 文本
        textwx.setText("微信登录");
        // 文本水平居中
        textwx.setGravity(Gravity.CENTER_HORIZONTAL);
        // 字体大小
        textwx.setTextSize(12);

        btnwxlayout.addView(btnwx);
        btnwxlayout.addView(textwx);


        btnlayout.addView(btnqqlayout);
        btnlayout.addView(btnwxlayout);

        layout.addView(btnlayout);

        // Listeners are attached after show() and capture the final dialog, so a tap dismisses it
        // before login begins. Cancelling the dialog starts no login and sends no callback.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.setCancelable(true);
        dialog.show();

        btnqq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If the last recorded login was on ePlatform_QQ, stored credentials are reused
                // behind the waiting dialog, which OnLoginNotify closes. Otherwise a fresh QQ
                // authorization starts without that dialog.
                if (getPlatform() == EPlatform.ePlatform_QQ) {
                    PlatformSDK.startWaiting();
                    WGPlatform.WGLoginWithLocalInfo();
                } else {
                    WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
                }
            }
        });

        btnwx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same rule as the QQ icon, keyed on ePlatform_Weixin.
                if (getPlatform() == EPlatform.ePlatform_Weixin) {
                    PlatformSDK.startWaiting();
                    WGPlatform.WGLoginWithLocalInfo();
                } else {
                    WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
                }
            }
        });
    }

    /**
     * @return 如果登录过，获得登录平台之前的信息
     */
    public EPlatform getPlatform() {
        // WGGetLoginRecord fills the LoginRet passed in. Only flag 0 counts as a valid record; any
        // other flag maps to ePlatform_None, and show() then falls back to a full login.
        LoginRet ret = new LoginRet();
        WGPlatform.WGGetLoginRecord(ret);
        if (ret.flag == 0) {
            return EPlatform.getEnum(ret.platform);
        } else {
            return EPlatform.ePlatform_None;
        }
    }



    /**
     * Null until a flag-0 login reaches MsdkCallback.setNote, which replaces it with a new note on
     * each successful login. pay() does nothing but show a toast while it is null.
     */
    public static TenNote tennote = null;//TOKEN信息类

    /**
     * Holds the last RoleInfo passed to sendRoleInfo.
     */
    RoleInfo roleinfo;

    /**
     * 支付
     *
     * @param context
     * @param data
     */
    public void pay(final Activity context, final LTProduct data) {

        // Without a login note there is no openid or token for the balance query, so no request is
        // sent. The toast uses the static activity, not the context argument.
        if (tennote == null) {
            Toast.makeText(activity, "请先登录应用宝", Toast.LENGTH_LONG).show();
            return;
        }
        // Built as domain + "/SDK" + current channel + "/get_balance"; domain D with channel C
        // gives D/SDKC/get_balance.
        String CheckUrl =  UnionSDKInterface.getInstance().getDomaingurl() + "/SDK" + UnionSDKInterface.getInstance().getCurrChannel() + "/get_balance";
        NetworkManager network = new NetworkManager(CheckUrl, NetworkManager.NetworkMode.POST);
        // POST 参数
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The POST body carries the game id, every credential from tennote, and the login type,
        // which setNote sets to "qq" or "wx".
        params.add(new BasicNameValuePair("gameid", UnionSDKInterface.getInstance().getGameID()));
        params.add(new BasicNameValuePair("openid", tennote.getOpenid()));
        params.add(new BasicNameValuePair("access_token", tennote.getAccesstoken()));
        params.add(new BasicNameValuePair("pay_token", tennote.getPay_token()));
        params.add(new BasicNameValuePair("pf", tennote.getPf()));
        params.add(new BasicNameValuePair("pfkey", tennote.getPf_key()));
        params.add(new BasicNameValuePair("type", tennote.getLogintype()));
        network.setEntity(params);
        network.setCallback(new StringCallback() {

            @Override
            public void onSuccess(Object result) {
                Log.e("开始支付账户虚拟币查询结果", result.toString());
                // rate is parsed as a double and truncated, and price must be an integer string.
                // Price "6" with rate "10.0" gives 60 virtual units, while rate "9.5" truncates to
                // 9 and gives 54. A non-numeric price or rate throws inside onSuccess.
                int rate = (int) Double.parseDouble(data.getRate());
                int VirtualPricenumb = Integer.valueOf(data.getPrice()) * rate;
                JJJson balancejson = new JJJson(result.toString());

                // A nonzero ret counts as a failed query, and no payment starts.
                if (balancejson.JsonInt("ret") != 0) {
                    Toast.makeText(context, "账户余额查询失败", Toast.LENGTH_LONG).show();
                } else {
                    int balancenumb = balancejson.JsonInt("balance");
                    // When the balance is short, TencentPay is asked for only the difference:
                    // balance 20 against price 60 shows the 20-and-40 toast and asks for 40. A
                    // balance of 0 or less skips that first toast but still asks for price minus
                    // balance. With enough balance, BillingReq receives the whole balance value.
                    if (balancenumb < VirtualPricenumb) {
                        if (balancenumb > 0) {
                            Toast.makeText(context, "当前账户余额为" + balancenumb + data.getCurrency() + "还需充值" + (VirtualPricenumb - balancenumb) + data.getCurrency() + "即可", Toast.LENGTH_LONG).show();
                        }
                        Toast.makeText(context, "如未能及时到账请再次打开该档位进行兑换", Toast.LENGTH_LONG).show();
                        DsfPayment.TencentPay(context, data, (VirtualPricenumb - balancenumb));
                    } else {
                        DsfPayment.BillingReq(context, data, balancenumb);
                    }
                }
            }

            @Override
            public void onFilure(Exception result) {
                // A network failure shows the same toast as a nonzero ret and starts no payment.
                Toast.makeText(context, "账户余额查询失败", Toast.LENGTH_LONG).show();
            }
        });
        network.execute();
    }

    /**
     * 扩展接口，渠道私有，开发根据需要选择性实现
     *
     * @param context
     */
    public void accountcenter(Activity context) {
    }

    /**
     * Seconds since the epoch at the last onPause; it stays 0 until the first pause.
     */
    private long pauseTime = 0;
    PopupWindow popupWindow;

    public void showwindowmanager(Activity context, boolean isshow) {

    }

    /**
     * Rounds to the nearest integer by adding 0.5 before truncating. 10 dip at density 1.5 gives
     * 15.5, which becomes 15; 3 dip gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Returns false; PlatformUser.isltexitgame passes this value on unchanged.
     */
    public boolean isltexitgame() {
        return false;
    }

    private UnipayPlugAPI unipayAPI = null;

    /**
     * 退出游戏
     *
     * @param context
     */
    public void exitgame(Activity context) {
    }

    /**
     * 登出
     *
     * @param context
     */
    public void logout(Activity context) {
        // The union SDK is notified right after the MSDK logout call, without waiting for any MSDK
        // callback.
        WGPlatform.WGLogout();
        LTUnionSDK.getInstance().LTUnionSDKLogoutCallBack(9, "");
    }

    public void sendRoleInfo(RoleInfo roleinfo, LTEntity entity) {
        this.roleinfo = roleinfo;

    }

    // 自动登录回调对话框
    public static ProgressDialog mAutoLoginWaitingDlg;

    /**
     * Any earlier dialog is dismissed first, so at most one waiting dialog is shown. The new one
     * is bound to the static activity from initSDK and closed by stopWaiting, which OnLoginNotify
     * calls on every login result.
     */
    public static void startWaiting() {
        Logger.d("startWaiting");
        // 防止出现两个登入的回调对话框
        stopWaiting();
        mAutoLoginWaitingDlg = new ProgressDialog(activity);
        mAutoLoginWaitingDlg.setTitle("登录中...");
        mAutoLoginWaitingDlg.show();
    }

    public static void stopWaiting() {
        Logger.d("stopWaiting");
        // Does nothing when no dialog exists or it is already hidden. The reference is kept, and
        // the next startWaiting replaces it.
        if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
            mAutoLoginWaitingDlg.dismiss();
        }
    }

}
