// Stand-in for the AdMob SDK's class of this name, which no registry here serves: only the members
// that the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * There is no ad network here, so initializing does nothing.
 */
public final class MobileAds
{
    /**
     * Empty here; AdMob's starts its SDK.
     */
    public static void initialize ( Context context, String appId )
    {
    }
}
