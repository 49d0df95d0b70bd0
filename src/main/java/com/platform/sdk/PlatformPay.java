/*
 * Implements the union SDK's IPay by forwarding each pay request, with the Activity given at
 * construction, to the PlatformSDK singleton.
 */
package com.platform.sdk;

import android.app.Activity;

import com.bh.sdk.IPay;
import com.bh.sdk.LTProduct;

public class PlatformPay implements IPay {
    private Activity context;

    public PlatformPay(Activity context) {
        this.context = context;
    }

    @Override
    public void pay(LTProduct data) {
        // 支付接口调用
        PlatformSDK.getInstance().pay(context, data);
    }

}
