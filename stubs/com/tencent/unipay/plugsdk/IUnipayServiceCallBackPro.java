package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for Tencent's Unipay billing: only what the plug-in calls. */
public interface IUnipayServiceCallBackPro extends IInterface {
    void UnipayNeedLogin() throws RemoteException;

    void UnipayCallBack(UnipayResponse response) throws RemoteException;

    /**
     * Lacks the AIDL Stub's asInterface and onTransact, so it takes in-process calls only.
     */
    abstract class Stub extends Binder implements IUnipayServiceCallBackPro {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
