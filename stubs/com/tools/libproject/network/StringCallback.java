package com.tools.libproject.network;

/** Replacement for the network helper library: the answer of a NetworkManager request, on the main thread. */
public interface StringCallback {
    void onSuccess(Object result);

    void onFilure(Exception result);
}
