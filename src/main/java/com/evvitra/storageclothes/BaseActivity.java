/*
 * Keeps each kiosk screen told about connectivity: onCreate registers a receiver for
 * CONNECTIVITY_ACTION and onDestroy removes it. Each broadcast in between asks ConnectivityManager
 * for the active network and calls exactly one of the two abstract hooks.
 */
package com.evvitra.storageclothes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * The kiosk screens' base: while the screen exists it hears every connectivity change and calls
 * onInternetAble or onInternetDisable.
 */
public abstract class BaseActivity extends Activity {

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, so both that
            // case and a network that is not yet connected go to onInternetDisable.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                onInternetAble();
            } else {
                onInternetDisable();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Unregistering needs the registration made in onCreate, so a subclass must call
        // super.onCreate.
        unregisterReceiver(mNetworkReceiver);
        super.onDestroy();
    }

    public abstract void onInternetAble();

    public abstract void onInternetDisable();

}
