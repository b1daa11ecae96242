/*
 * Runs MainActivity once under Robolectric and saves a picture of its window; MainActivityTest
 * reuses its two helpers. giveMediaInfo must be called before the activity is built, so that its
 * players find media for every source. letPollRun is needed after each change that should reach
 * the screen, since the poll task draws from a timer thread that the paused main looper does not
 * drive.
 */
package com.selnedex.playpiano;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start here, with Robolectric as its host: runs MainActivity through create, start and
 * resume on the landscape screen of robolectric.properties, lets the poll task draw, and writes
 * what the window shows to target/screen.png. It does the host's part and no more.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class PianoStart
{
    /**
     * Gives the note players what a device's decoder would read from src/main/res/raw: each note
     * lasts one second and is ready at once.
     */
    static void giveMediaInfo( )
    {
        // The provider ignores its source, so every note, whichever file it names, gets this same
        // info.
        ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );
    }

    /**
     * Lets the poll task run a few times on its timer thread, then runs what it posted to the main
     * thread.
     */
    static void letPollRun( ) throws InterruptedException
    {
        // Wall-clock time, which the main looper's clock does not follow but the timer thread
        // does.
        Thread.sleep( 500 );
        // idle() runs what is due without moving the main clock.
        shadowOf( Looper.getMainLooper( ) ).idle( );
    }

    @Test
    public void start( ) throws Exception
    {
        giveMediaInfo( );
        ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup( );
        letPollRun( );

        View window = controller.get( ).getWindow( ).getDecorView( );
        // Drawing the decor view captures the whole window, the ad bar included, at its laid-out
        // size.
        Bitmap screen = Bitmap.createBitmap( window.getWidth( ), window.getHeight( ), Bitmap.Config.ARGB_8888 );
        window.draw( new Canvas( screen ) );
        // The path is relative to the working directory; if the target folder is missing, the
        // stream throws FileNotFoundException.
        File file = new File( "target/screen.png" ).getAbsoluteFile( );
        try( FileOutputStream out = new FileOutputStream( file ) )
        {
            // PNG is lossless, so the quality of 100 is ignored.
            screen.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        System.out.println( "The screen is in " + file );
        controller.pause( );
    }
}
