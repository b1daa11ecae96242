/*
 * Handles the exit dialog's "No" button by only dismissing the dialog, which leaves the activity
 * running.
 */
package com.selnedex.playpiano;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    DismissListener ( final MainActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( DialogInterface dlg, int which )
    {
        dlg.dismiss ( );
    }
}
