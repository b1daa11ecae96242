// Stand-in for the AdMob SDK's class of this name, which no registry here serves: only the members
// that the app calls.
package com.google.android.gms.ads;

/**
 * The size of a banner; only the smart banner is used.
 */
public final class AdSize
{
    /**
     * Holds no dimensions, unlike AdMob's.
     */
    public static final AdSize SMART_BANNER = new AdSize ( );
}
