/*
 * Runs on the UI thread, posted by PlaybackPollTask, and puts the latest frameBitmap into the
 * keyboard image view.
 */
package com.selnedex.playpiano;

class UpdateImageRunnable implements Runnable
{
    final PlaybackPollTask task;

    UpdateImageRunnable ( final PlaybackPollTask task )
    {
        this.task = task;
    }

    @Override
    public void run ( )
    {
        task.activity.imageView.setImageBitmap ( task.activity.frameBitmap );
    }
}
