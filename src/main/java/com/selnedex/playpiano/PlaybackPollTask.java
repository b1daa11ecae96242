/*
 * On the Timer thread, polls every player and redraws the keyboard only when some playing state
 * changed since the last poll. The bitmap is built here, off the UI thread, and then handed to
 * UpdateImageRunnable.
 */
package com.selnedex.playpiano;

import java.util.Arrays;
import java.util.TimerTask;

class PlaybackPollTask extends TimerTask
{
    final MainActivity activity;

    PlaybackPollTask ( final MainActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void run ( )
    {
        final boolean []playing = new boolean[activity.soundPlayers.length];

        for ( int i = 0; i < playing.length; i++ )
        {
            playing[i] = activity.soundPlayers[i].isPlaying ( );
        }

        // lastPlaying is null on the first run, so Arrays.equals returns false and the first frame
        // is always drawn.
        if ( !Arrays.equals ( playing, activity.lastPlaying ) )
        {
            activity.frameBitmap = activity.drawKeyboard ( );
            activity.runOnUiThread ( new UpdateImageRunnable ( this ) );
        }

        activity.lastPlaying = playing;
    }
}
