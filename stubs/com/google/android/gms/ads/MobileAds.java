// Stand-in for the ad service's start-up call, which no registry here serves: it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Ignores both arguments; the real call starts the ads library.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
