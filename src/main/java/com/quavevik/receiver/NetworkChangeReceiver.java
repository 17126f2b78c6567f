/*
 * Responds to every broadcast it receives by asking NetworkUtil for the connectivity status string
 * of the context it was handed.
 */
package com.quavevik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavevik.util.NetworkUtil;

/**
 * NetworkChangeReceiver : class for network mode receive
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		NetworkUtil.getConnectivityStatusString(context);
	}
}
