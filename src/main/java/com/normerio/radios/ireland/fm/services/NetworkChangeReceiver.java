package com.normerio.radios.ireland.fm.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns the system's connectivity broadcast into the app's CONNECTIVITY_CHANGE, whose int extra
 * connectivity_status is 0 without a connection and 1 with one.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        Intent status = new Intent("CONNECTIVITY_CHANGE");
        status.putExtra("connectivity_status", network != null && network.isConnected() ? 1 : 0);
        context.sendBroadcast(status);
    }
}
