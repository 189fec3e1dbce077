/*
 * Reports whether an active network is connected or connecting, and shows the no-network toast
 * itself when it is not, so callers only branch on the result. No active network at all counts as
 * offline.
 */
package com.lorrevio.ilc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkAvailability {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
            Toast.makeText(context, context.getResources().getString(R.string.mNoNetwork), Toast.LENGTH_LONG).show();
        }
        return isConnected;
    }
}
