/*
 * Stand-in (stub) for the Millennial Media ad SDK: there is no ad network here, so initialising it
 * does nothing.
 */
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {

	public static void initialize(Context context) {
	}
}
