// Stand-in for the AdMob SDK's class of this name, which no registry here serves: only the members
// that the app calls.
package com.google.android.gms.ads;

/**
 * A request for one ad; it carries nothing.
 */
public final class AdRequest
{
    /** Error code for a load that could not reach the ad network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /**
     * Makes requests.
     */
    public static final class Builder
    {
        public AdRequest build ( )
        {
            return new AdRequest ( );
        }
    }
}
