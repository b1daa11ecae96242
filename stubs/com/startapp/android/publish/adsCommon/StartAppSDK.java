// Stand-in for the StartApp SDK's class of this name, which no registry here serves: only the
// members that the app calls.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * There is no ad network here, so initializing does nothing.
 */
public class StartAppSDK
{
    /**
     * Empty here; StartApp's starts its SDK.
     */
    public static void init ( Context context, String appId, boolean returnAdsEnabled )
    {
    }
}
