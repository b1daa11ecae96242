// Stand-in for the AdMob SDK's class of this name, which no registry here serves: only the members
// that the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * An AdMob banner that never fills: there is no ad network here, so every load fails, reported to
 * the listener later on the main thread as a real load is.
 */
public class AdView extends View
{
    private AdListener listener;

    public AdView ( Context context )
    {
        super ( context );
    }

    public void setAdUnitId ( String adUnitId )
    {
    }

    public void setAdSize ( AdSize adSize )
    {
    }

    public void setAdListener ( AdListener listener )
    {
        this.listener = listener;
    }

    public void loadAd ( AdRequest request )
    {
        // Always fails with a network error and sends no request, whereas AdMob's AdView fetches
        // an ad.
        new Handler ( Looper.getMainLooper ( ) ).post (
                ( ) -> listener.onAdFailedToLoad ( AdRequest.ERROR_CODE_NETWORK_ERROR ) );
    }
}
