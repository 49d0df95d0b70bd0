/*
 * Shows a small dialog-style Activity that offers a product for the SDK's in-game tokens and then
 * settles the purchase either from the existing balance or after a top-up through UnipayPlugAPI.
 * BillingReq stores the balance and product in static fields and starts the Activity, and onCreate
 * reads those fields, so BillingReq must run first. The exchange button calls Withhold directly.
 * The recharge button calls TencentPay, whose result goes through handler; on success, Check polls
 * the balance endpoint and posts to OrderResultHandler, which calls Withhold. Withhold reports the
 * outcome through LTUnionSDK.LTUnionSDKPayCallBack.
 */
package com.platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.LTProduct;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.utils.BJImageUtils;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayPlugTools;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tools.libproject.data.JJJson;
import com.tools.libproject.network.NetworkManager;
import com.tools.libproject.network.StringCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DsfPayment extends Activity {
	
	/**
	 * Static so the top-up and balance flows, which are all static, can reach this view; it is
	 * replaced each time onCreate runs.
	 */
	private static TextView Accnumb;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is only non-null while a DsfPayment instance
	 * is alive; the recharge button passes it to TencentPay.
	 */
	private static Activity activity ;
	private static final String drawable = "drawable";
	private static int mybalancenumb = 0;
	/**
	 * The product being bought; it outlives the Activity, because onDestroy never clears it, so
	 * Withhold can still read it after finish().
	 */
	private static LTProduct data = null;
	/**
	 * Replaced by a new instance on every TencentPay call; only the latest instance is kept.
	 */
	private static UnipayPlugAPI unipayAPI = null;
	private static byte[] appResData = null;     // 应用宝的图标数据
	
	private TextView Acccurrency;
	private TextView Producttext;
	private TextView Productnumb;
	private TextView Productcurrency;
	private ImageView closeimage;
	private Button btnexchange;
	private Button btnpay;
	
	/**
	 * Only records the arguments and starts the Activity; the balance is shown as given, not
	 * fetched. A second call before the first dialog is drawn overwrites both statics.
	 */
	public static void BillingReq(Activity activity ,LTProduct Product,int balancenumb) {
		
		mybalancenumb = balancenumb;
		
		data = Product;
		
		activity.startActivity(new Intent(activity, DsfPayment.class));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, because Android rejects
		// window features once content exists.
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // An empty BitmapDrawable replaces the theme's window background, so only the 300×270 dp
        // layout below is drawn.
        window.setBackgroundDrawable(new BitmapDrawable());
        
        activity = DsfPayment.this;
        
        /*----------------------------------------------布局设置-----------------------------------------------------*/
        
        LinearLayout layout = new LinearLayout(activity);
		
		// Fixed size in dp, converted with dip2px; at density 2.0 this is 600×540 px.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				dip2px(activity,300f), dip2px(activity,270f));
		layout.setLayoutParams(layoutParam);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundDrawable(BJImageUtils.getDrawableFromAssetFile(activity, "ltImage/background_pay.png"));
		
		LinearLayout AccTitlelayout = new LinearLayout(activity); 
		AccTitlelayout.setOrientation(LinearLayout.HORIZONTAL);
		AccTitlelayout.setGravity(Gravity.CENTER_VERTICAL);
		AccTitlelayout.setPadding(dip2px(activity,20f), dip2px(activity,10f), dip2px(activity,10f), dip2px(activity,10f));
        AccTitlelayout.setBackgroundDrawable(BJImageUtils.getDrawableFromAssetFile(activity, "ltImage/bg_pay_top.png"));

		TextView Acctext = new TextView(activity);
		Acctext.setText("代币账户余额   ");
		Acctext.setGravity(Gravity.CENTER_HORIZONTAL);
		Acctext.setTextSize(16);
		Acctext.setTextColor(Color.rgb(103, 103, 103));
		
		Accnumb = new TextView(activity);
		Accnumb.setText(mybalancenumb + "");
		Accnumb.setGravity(Gravity.CENTER_HORIZONTAL);
		Accnumb.setTextSize(23);
		Accnumb.setTextColor(Color.rgb(244, 113, 1));
		
		Acccurrency = new TextView(activity);
		// Reads the static product set by BillingReq; if onCreate runs without that call, data is
		// null and this throws.
		Acccurrency.setText(data.getCurrency());
		Acccurrency.setGravity(Gravity.CENTER_HORIZONTAL);
		Acccurrency.setTextSize(23);
		Acccurrency.setTextColor(Color.rgb(244, 113, 1));
		
		closeimage = new ImageView(activity);
		LinearLayout.LayoutParams closeimagelayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		closeimagelayoutParam.setMargins(dip2px(activity,50f), dip2px(activity,10f), dip2px(activity,10f), dip2px(activity,0f));
		closeimage.setLayoutParams(closeimagelayoutParam);
		closeimage.setImageDrawable(BJImageUtils.getDrawableFromAssetFile(activity, "ltImage/btn_close_nor.png"));

		AccTitlelayout.addView(Acctext);
		AccTitlelayout.addView(Accnumb);
		AccTitlelayout.addView(Acccurrency);
		AccTitlelayout.addView(closeimage);
		
		ImageView lineimage = new ImageView(activity);
		LinearLayout.LayoutParams lineimagelayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lineimage.setLayoutParams(lineimagelayoutParam);
		lineimage.setImageDrawable(BJImageUtils.getDrawableFromAssetFile(activity, "ltImage/line.png"));
		
		LinearLayout Productlayout = new LinearLayout(activity); 
		Productlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams ProductlayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Productlayout.setLayoutParams(ProductlayoutParam);
		Productlayout.setPadding(dip2px(activity,10f), dip2px(activity,20f), dip2px(activity,10f), dip2px(activity,10f));
		Productlayout.setGravity(Gravity.CENTER);
		
		Producttext = new TextView(activity);
		Producttext.setText(data.getProductName());
		Producttext.setGravity(Gravity.CENTER_HORIZONTAL);
		Producttext.setTextSize(18);
		Producttext.setTextColor(Color.rgb(51,51,51));
		
		Productnumb = new TextView(activity);
		// The rate string is parsed as a double and truncated toward zero, so "10.0" gives 10 and
		// "1.5" gives 1.
		int rate = (int)Double.parseDouble(data.getRate());
		// The token cost is price × rate, for example price "6" and rate 10 give "需60". The price
		// must be an integer string, or Integer.valueOf throws NumberFormatException.
		Productnumb.setText("需" + Integer.valueOf(data.getPrice())*rate );
		Productnumb.setGravity(Gravity.CENTER_HORIZONTAL);
		Productnumb.setTextSize(23);
		Productnumb.setTextColor(Color.rgb(244, 113, 1));
		
		Productcurrency = new TextView(activity);
		Productcurrency.setText(data.getCurrency() + "兑换");
		Productcurrency.setGravity(Gravity.CENTER_HORIZONTAL);
		Productcurrency.setTextSize(23);
		Productcurrency.setTextColor(Color.rgb(244, 113, 1));
		
		Productlayout.addView(Producttext);
		Productlayout.addView(Productnumb);
		Productlayout.addView(Productcurrency);
		
		LinearLayout btnlayout = new LinearLayout(activity); 
		btnlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams btnlayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnlayout.setGravity(Gravity.CENTER);
		btnlayout.setLayoutParams(btnlayoutParam);
		btnlayout.setPadding(dip2px(activity,10f), dip2px(activity,35f), dip2px(activity,10f), dip2px(activity,10f));
		
		LinearLayout btnexchangelayout = new LinearLayout(activity); 
		btnexchangelayout.setOrientation(LinearLayout.VERTICAL);
		btnexchangelayout.setGravity(Gravity.CENTER_VERTICAL);
		btnexchangelayout.setPadding(dip2px(activity,0f), dip2px(activity,0f), dip2px(activity,30f), dip2px(activity,0f));
		
		btnexchange = new Button(activity);
		LinearLayout.LayoutParams btnexchangelayoutParam = new LinearLayout.LayoutParams(dip2px(activity,110f), dip2px(activity,55f));
		btnexchange.setLayoutParams(btnexchangelayoutParam);
		btnexchange.setBackgroundDrawable(BJImageUtils.getDrawableFromAssetFile(activity, "ltImage/btn_pay_exchange_nor.png"));
		btnexchange.setText("兑换");
		btnexchange.setTextSize(25);
		btnexchangelayout.addView(btnexchange);
		
		LinearLayout btnpaylayout = new LinearLayout(activity); 
		btnpaylayout.setOrientation(LinearLayout.VERTICAL);
		btnpaylayout.setGravity(Gravity.CENTER_VERTICAL);
		
		btnpay = new Button(activity);
		LinearLayout.LayoutParams btnpaylayoutParam = new LinearLayout.LayoutParams(dip2px(activity,110f), dip2px(activity,55f));
		btnpay.setLayoutParams(btnpaylayoutParam);
		btnpay.setBackgroundDrawable(BJImageUtils.getDrawableFromAssetFile(activity, "ltImage/btn_pay_charge_nor.png"));
		btnpay.setText("充值");
		btnpay.setTextSize(25);
		btnpaylayout.addView(btnpay);
		
		btnlayout.addView(btnexchangelayout);
		btnlayout.addView(btnpaylayout);
		
		layout.addView(AccTitlelayout);
		layout.addView(lineimage);
		layout.addView(Productlayout);
		layout.addView(btnlayout);
		
		//设置该activity的contentView
		setContentView(layout, layoutParam);
		
		closeimage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			// Only closes the dialog; no pay callback is sent on this path.
			DsfPayment.this.finish();
			
			}
		});
		
		btnexchange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is finished first, but Withhold uses the static data and no Activity,
				// so the request still goes out after the Activity is gone.
				DsfPayment.this.finish();
				Withhold(data); 
			}
		});
		
		
		
		btnpay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recomputes the same price × rate cost shown in Productnumb and passes it as the
				// top-up amount.
				int rate = (int)Double.parseDouble(data.getRate());
				TencentPay(activity, data, Integer.valueOf(data.getPrice())*rate );

			}
		});
			
		
	}

	public static int getResId(Context context, String name, String defType) {
		// Looks up a resource id by name in this app's package; Resources.getIdentifier returns 0
		// when no such resource exists.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
	public static int dip2px(Context context, float dipValue) {
		// Converts dp to px with rounding to nearest for positive values: 300 dp at density 2.625
		// is 787.5 + 0.5 = 788.0, truncated to 788.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int pxtodp(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse of dip2px, despite the parameter name; the value is taken as pixels, so 450
		// px at density 1.5 gives 300.5, truncated to 300.
		return (int) (dipValue / scale + 0.5f);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the static reference keeps the destroyed Activity from being held; the other
		// statics are kept on purpose for the flows still running.
		activity = null;
		
	}
	
	public static void SetOrderInfo(String order) {
		
	}
	
	public static void AppInit(String MerchantName,
			String ProductName,
			String ProductPrice, String Describe, String price,
			String ChannelId, String ProductId,
			String OperatorSuffix){
		
	}
					
	private void ButtonInit(OnClickListener Listener) {
		this.registerOnClickListner(Listener);	
	}
		
	private void registerOnClickListner(OnClickListener Listener) {

	}
	
	@Override  
	protected void onNewIntent(Intent intent) {  
		
	}
	
    @Override 
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
    	
    	
    	// Any result from a started Activity closes the dialog, whatever the request or result
    	// codes are.
    	this.finish();
    }

    /**
     * Builds a UnipayGameRequest from the session values held in PlatformSDK.tennote and launches
     * it. The outcome comes back only through the callback stub below, which forwards the result
     * code to handler.
     */
    public static void TencentPay(final Activity context,final LTProduct data,final int VirtualPrice){
    	
    	unipayAPI = new UnipayPlugAPI(context);
    	
        UnipayPlugTools unipayPlugTools = new UnipayPlugTools(context);
        unipayPlugTools.setUrlForTest();

    	// The asset icon is compressed to PNG bytes for request.resData; PNG is lossless, so the
    	// quality argument of 100 has no effect. If the asset cannot be loaded and bmp is null,
    	// compress throws.
    	Bitmap bmp = BJImageUtils.getImageFromAssetsFile(context, "ltImage/goodsicon.png"); 
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	bmp.compress(Bitmap.CompressFormat.PNG, 100, baos); 
    	appResData = baos.toByteArray();
    	
    	UnipayGameRequest request = new UnipayGameRequest();
        request.offerId = PlatformSDK.qqAppId;
        request.openId = PlatformSDK.tennote.getOpenid();
        request.openKey = PlatformSDK.tennote.getOpenKey();
        request.sessionId = PlatformSDK.tennote.getSessionId();
        request.sessionType = PlatformSDK.tennote.getSessionType();
        request.zoneId = "1";
        request.pf = PlatformSDK.tennote.getPf();
        request.pfKey = PlatformSDK.tennote.getPf_key();
        request.acctType = "common";
        // The top-up amount in tokens, already multiplied by the rate, sent as a decimal string.
        request.saveValue = VirtualPrice+"";
        // With isCanChange false the amount is passed as fixed.
        request.isCanChange = false;
        request.resData = appResData;
        
        Log.e("应用宝参数","offerId="+request.offerId+"   openId="+request.openId
        		+"   sessionId="+request.sessionId+"   sessionType="+request.sessionType +"   zoneId="+request.zoneId
        		+"   pf="+request.pf+"   acctType="+request.acctType+"   saveValue="+request.saveValue
        		+"   isCanChange="+request.isCanChange+"   resData="+request.resData+"   Domaingurl="+UnionSDKInterface.getInstance().getDomaingurl());
        

        unipayAPI.LaunchPay(request,new IUnipayServiceCallBackPro.Stub() {
			
			@Override
			public void UnipayNeedLogin() throws RemoteException {
				Log.e("UnipayPlugAPI", "UnipayNeedLogin");
			}
			
			@Override
			public void UnipayCallBack(UnipayResponse response) throws RemoteException{
				// The stub's callback does no work itself; it packs the result code and the
				// product into a Message so handler deals with the outcome on its own looper.
				Log.e("UnipayPlugAPI", "UnipayCallBack \n\nresultCode = "+ response.resultCode +
                        "\npayChannel = "+ response.payChannel +
                        "\npayState = "+ response.payState +
                        "\nproviderState = " + response.provideState +
                        "\nsaveType = "+ response.extendInfo);
				Message msg = new Message();
				msg.what = response.resultCode;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
    }
    
    /**
     * Constructed without a Looper, so it is bound to the looper of the thread that initializes
     * the class. Code 0 starts the balance check, -1 and 2 report to LTUnionSDK at once, and any
     * other code is dropped without a callback.
     */
    static Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch (msg.what) {
			case 0:
				Check((LTProduct) msg.obj);
				break;
				
			case -1:
				LTUnionSDK.getInstance().LTUnionSDKPayCallBack(12, ""); //取消
				break;
				
			case 2:
				LTUnionSDK.getInstance().LTUnionSDKPayCallBack(13, ""); //失败
				break;

			default:
				break;
			}
    	}
    };
    
    /**
     * Polls get_balance on a new thread so the sleeps never block the caller. It reports nothing
     * itself: only a balance that covers price × rate leads to a withholding, and if neither poll
     * succeeds no pay callback is sent.
     */
    private static void Check(final LTProduct data) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int i = 0;
				// A final array gives the anonymous callback a flag it can change and that both
				// iterations share.
				final boolean[] withheld = {false};  //两次都查到余额也只扣款一次
				while (i<2) {  //尝试2次，间隔3秒请求一次余额
					try {
						// The delay grows with the attempt: 0 ms before the first request and 3000
						// ms before the second.
						Thread.sleep(i*3*1000);
						// The endpoint is built from the domain and the current channel as
						// "<domain>/SDK<channel>/get_balance".
						String ReqUrl = UnionSDKInterface.getInstance().getDomaingurl()+"/SDK"+ UnionSDKInterface.getInstance().getCurrChannel()+"/get_balance";
						
						NetworkManager network = new NetworkManager(ReqUrl, NetworkManager.NetworkMode.POST );
						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();   
						params.add(new BasicNameValuePair("gameid",UnionSDKInterface.getInstance().getGameID()));
						params.add(new BasicNameValuePair("openid",PlatformSDK.tennote.getOpenid()));
						params.add(new BasicNameValuePair("access_token",PlatformSDK.tennote.getAccesstoken()));
						params.add(new BasicNameValuePair("pay_token",PlatformSDK.tennote.getPay_token()));
						params.add(new BasicNameValuePair("pf",PlatformSDK.tennote.getPf()));
						params.add(new BasicNameValuePair("pfkey",PlatformSDK.tennote.getPf_key()));
						params.add(new BasicNameValuePair("type",PlatformSDK.tennote.getLogintype()));
						network.setEntity(params);
						network.setCallback(new StringCallback() {
							
							@Override
							public void onSuccess(Object result) {
								Log.e("支付完成账户虚拟币查询结果",result.toString());
								JJJson balancejson = new JJJson(result.toString());
								if (balancejson.JsonInt("ret") == 0) {
									
									int balancenumb = balancejson.JsonInt("balance");
									int rate = (int)Double.parseDouble(data.getRate());
									// Withholding only goes ahead when the balance can cover the
									// cost, for example a balance of 60 against price 6 × rate 10.
									if (!withheld[0] && balancenumb >= Integer.valueOf(data.getPrice())*rate) {
										withheld[0] = true;
										Message msg = new Message();
										msg.obj = data;
										// Always 0 here, because this branch runs only when ret is
										// 0, so OrderResultHandler always takes its Withhold case.
										msg.what = balancejson.JsonInt("ret");
										OrderResultHandler.sendMessage(msg);

									}
								}								
							}
							
							@Override
							public void onFilure(Exception result) {
								
							}
						});
						
						// Any exception while building or sending the request is swallowed by the
						// catch below, and the loop goes on to the next attempt.
						network.execute();
						

					} catch (Exception e) {
					}
					i++;
				}
				
			}
		}).start();			
    }
    
    /**
     * Sends the withholding through a Handler, so Withhold starts on this handler's looper rather
     * than on the polling thread; only code 0 starts it.
     */
    static Handler OrderResultHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch (msg.what) {
			case 0:
				Withhold((LTProduct) msg.obj);
				
				break;

			default:
				break;
			}
    	}
    };
    
	/**
	 * Asks the notify URL to deduct price × rate tokens against the product's order id, using the
	 * same session fields as the balance query. A reply whose ret is "0" yields pay callback 11.
	 * Any other reply yields 12, the code the cancel path also uses, with the server's msg.
	 */
	private static void Withhold(final LTProduct data) {

		String WithholdUrl = UnionSDKInterface.getInstance().getNotifyUrl();
		
		NetworkManager network = new NetworkManager(WithholdUrl, NetworkManager.NetworkMode.POST );
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("billno",data.getOrderId()));
		params.add(new BasicNameValuePair("openid",PlatformSDK.tennote.getOpenid()));
		params.add(new BasicNameValuePair("access_token",PlatformSDK.tennote.getAccesstoken()));
		params.add(new BasicNameValuePair("pay_token",PlatformSDK.tennote.getPay_token()));
		params.add(new BasicNameValuePair("pf",PlatformSDK.tennote.getPf()));
		params.add(new BasicNameValuePair("pfkey",PlatformSDK.tennote.getPf_key()));
		params.add(new BasicNameValuePair("type",PlatformSDK.tennote.getLogintype()));
		int rate = (int)Double.parseDouble(data.getRate());
		// The deducted amount is computed the same way as the displayed cost, for example "60" for
		// price 6 and rate 10.
		params.add(new BasicNameValuePair("withholdnumb",Integer.valueOf(data.getPrice())*rate+""));
		Log.e("WithholdUrl=", WithholdUrl);
		network.setEntity(params);
		network.setCallback(new StringCallback() {
			
			@Override
			public void onSuccess(Object result) {
				Log.e("账户扣款结果",result.toString());
				JJJson Withholdjson = new JJJson(result.toString());
				// Here ret is read as a string and compared with "0", while Check reads ret as an
				// int.
				if (Withholdjson.JsonString("ret").equals("0")) {
					LTUnionSDK.getInstance().LTUnionSDKPayCallBack(11, "");
				}
				else {
					LTUnionSDK.getInstance().LTUnionSDKPayCallBack(12, Withholdjson.JsonString("msg"));
				}
			}
			
			@Override
			public void onFilure(Exception result) {
				// A failed request is only logged; LTUnionSDK gets no pay callback for it.
				Log.e("账户扣款结果无返回",result.toString());
				
			}
		});
		
		network.execute();		

	}
	
	
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)     
		{             
			super.onConfigurationChanged(newConfig);             
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{             
				// 当前处于横屏...... 
			}             
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)             
			{                 
				
				// 当前处于竖屏 
			}         
		}

}
