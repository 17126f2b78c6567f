/*
 * Stand-in for the TalkingData analytics SDK (not served, an outside service): it records nothing
 * and sends nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
	/**
	 * Empty here; the TalkingData SDK starts analytics collection.
	 */
	public static void init(Context context) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void onError(Context context, Throwable throwable) {
	}
}
