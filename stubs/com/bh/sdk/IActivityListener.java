package com.bh.sdk;

import android.content.Intent;

/** Stand-in for the union SDK (the host that loads this plug-in): only what the plug-in and its start call. */
public interface IActivityListener {
    void onStop();

    void onResume();

    void onRestart();

    void onPause();

    void onNewIntent(Intent newIntent);

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
