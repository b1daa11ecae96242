/*
 * Falls back to a StartApp banner when the AdMob banner fails to load.
 * MainActivity.loadAdMobBanner attaches this listener, and on failure it hands the stored context
 * and ad layout to showStartAppBanner.
 */
package com.selnedex.playpiano;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener
{
    final MainActivity activity;
    final Context context;
    final FrameLayout layout;

    BannerAdListener ( final MainActivity activity, final Context context, final FrameLayout layout )
    {
        this.activity = activity;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public void onAdFailedToLoad ( int errorCode )
    {
        super.onAdFailedToLoad ( errorCode );
        activity.showStartAppBanner( this.context, this.layout );
    }
}
