package com.madhouse.android.ads;

import android.content.Context;

/**
 * Stand-in for the SmartMad SDK's AdManager. The stand-in network serves no ads, so it keeps no
 * application id.
 */
public class AdManager {
    public static void setApplicationId(Context context, String applicationId) {
    }
}
