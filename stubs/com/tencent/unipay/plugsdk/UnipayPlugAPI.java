package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.unipay.request.UnipayGameRequest;

/**
 * Stand-in for Tencent's Unipay billing: only what the plug-in calls. Nothing is paid here: every payment is
 * answered with resultCode 2, except the one after a test's own call to answerNextForTest.
 */
public class UnipayPlugAPI {
    public static final int UNPAID = 2;
    private static int nextResultCode = UNPAID;
    private static UnipayGameRequest lastRequest;

    public UnipayPlugAPI(Context context) {
    }

    /** For tests only: the answer to the next payment (0 paid, -1 cancelled). */
    public static void answerNextForTest(int resultCode) {
        nextResultCode = resultCode;
    }

    public static UnipayGameRequest getLastRequest() {
        return lastRequest;
    }

    /**
     * Calls back at once on the caller's thread, showing no screen; Unipay answers only after the
     * user acts in its payment screen.
     */
    public void LaunchPay(UnipayGameRequest request, IUnipayServiceCallBackPro.Stub callback) {
        Log.d("UnipayPlugAPI", "LaunchPay offerId=" + request.offerId + " openId=" + request.openId
                + " saveValue=" + request.saveValue);
        lastRequest = request;
        UnipayResponse response = new UnipayResponse();
        response.resultCode = nextResultCode;
        nextResultCode = UNPAID;
        try {
            callback.UnipayCallBack(response);
        } catch (RemoteException e) {
            Log.e("UnipayPlugAPI", "UnipayCallBack", e);
        }
    }
}
