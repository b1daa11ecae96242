// Stand-in for the StartApp SDK's class of this name, which no registry here serves: only the
// members that the app calls.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

/**
 * There is no ad network here: no interstitial and no splash is ever shown.
 */
public class StartAppAd
{
    public static void disableAutoInterstitial ( )
    {
    }

    /**
     * Empty here; StartApp's shows a splash screen.
     */
    public static void showSplash ( Activity activity, Bundle savedInstanceState, SplashConfig config )
    {
    }
}
