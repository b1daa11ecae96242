/*
 * Handles the exit dialog's "Rate" button by opening this app's store page. It first tries the
 * store's app URI scheme; if no activity can handle that, it tries the store's web URL.
 */
package com.selnedex.playpiano;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    RateClickListener ( final MainActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( DialogInterface dialog, int which )
    {
        dialog.dismiss();

        try
        {
            activity.startActivity( new Intent( Intent.ACTION_VIEW,
                    Uri.parse( activity.getMarketUrlPrefix( ) + activity.getPackageName( ) ) ) );
        }
        catch ( ActivityNotFoundException ae ) {
            // A failure of the web fallback is caught and ignored, so nothing opens and no message
            // is shown.
            try
            {
                activity.startActivity( new Intent( Intent.ACTION_VIEW,
                        Uri.parse( activity.getStoreUrlPrefix( ) + activity.getPackageName( ) ) ) );
            }
            catch ( Exception ignored ) {}
        }
    }
}
