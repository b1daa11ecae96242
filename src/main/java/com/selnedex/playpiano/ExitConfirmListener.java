/*
 * Handles the exit dialog's "Yes" button by dismissing the dialog first and then finishing
 * MainActivity.
 */
package com.selnedex.playpiano;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    ExitConfirmListener ( final MainActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( DialogInterface dlg, int which )
    {
        dlg.dismiss ( );
        activity.finish ( );
    }
}
