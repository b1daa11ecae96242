// Stand-in for the StartApp SDK's class of this name, which no registry here serves: only the
// members that the app calls.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A plain grey bar of a banner's size (320 × 50 dp) that says what it is.
 */
public class Banner extends TextView
{
    public Banner ( Context context )
    {
        // Shows fixed text and loads nothing, unlike StartApp's Banner, which fetches an ad.
        super ( context );
        float density = context.getResources ( ).getDisplayMetrics ( ).density;
        setWidth ( (int)( 320 * density ) );
        setHeight ( (int)( 50 * density ) );
        setGravity ( Gravity.CENTER );
        setBackgroundColor ( Color.DKGRAY );
        setTextColor ( Color.WHITE );
        setText ( "StartApp banner" );
    }
}
