// Stand-in for the AdMob SDK's class of this name, which no registry here serves: only the members
// that the app calls.
package com.google.android.gms.ads;

/**
 * Told by AdView how a load ended. Does nothing unless overridden.
 */
public abstract class AdListener
{
    public void onAdFailedToLoad ( int errorCode )
    {
    }
}
