/*
 * Robolectric tests that drive MainActivity the way a user would: by touching its keyboard image
 * view, using the options menu and pressing the back key. The results are then read from shadows:
 * each note player's data source, state and position, the pixels of the shown frame, the intents
 * started, the latest toast and the children of the ad bar. Every test gets a fresh activity from
 * start(), after PianoStart has given the players their media info, and stop() leaves it paused.
 * Time moves two ways: idleMain advances the main looper's clock, which the player positions
 * follow, while PianoStart.letPollRun waits real time for the poll task's timer thread.
 */
package com.selnedex.playpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * One test a job of MainActivity, on the 1280 × 720 screen of robolectric.properties (white keys
 * 116 wide and 576 high, black keys 69 wide and 360 high), then the rules that the jobs rest on.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class MainActivityTest
{
    /**
     * The application id that every expected store link ends with.
     */
    private static final String PACKAGE = "com.selnedex.playpiano";
    /**
     * Action bits that name pointer index 1. With a shift of 8 this is 256, so ACTION_POINTER_DOWN
     * | POINTER_1 is 5 + 256 = 261, the second finger going down; ACTION_POINTER_UP alone means
     * index 0, the first finger.
     */
    private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /**
     * Rebuilt for each test by start(); activity keeps the instance setup() made, even after
     * controller.recreate().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start( )
    {
        // Set before the activity is built, so the players it makes on the way through setup()
        // find media info for their sources.
        PianoStart.giveMediaInfo( );
        // setup() runs create, start and resume and makes the window visible, so the keyboard view
        // has its full size before any touch.
        controller = Robolectric.buildActivity( MainActivity.class ).setup( );
        activity = controller.get( );
    }

    @After
    public void stop( )
    {
        // Takes each test's activity out of the resumed state; it is not destroyed.
        controller.pause( );
    }

    /** Sends a touch with one pointer for each x, y pair to the keyboard view. */
    private void touch( int action, float... xy )
    {
        // Pointer ids then match the pointer indexes 0, 1 and so on.
        touchFrom( 0, action, xy );
    }

    /** As touch, with pointer ids counted from firstId. */
    private void touchFrom( int firstId, int action, float... xy )
    {
        // An odd last value is dropped. For 58, 450, 174, 450 this makes two pointers: id 0 at
        // (58, 450) and id 1 at (174, 450).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for( int p = 0; p < count; ++p )
        {
            properties[p] = new MotionEvent.PointerProperties( );
            properties[p].id = firstId + p;
            coords[p] = new MotionEvent.PointerCoords( );
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
        }
        // Times, meta state, buttons, device, edge flags, source and flags are all zero and both
        // precisions are one. The event goes to the image view itself, so the coordinates are in
        // that view's frame.
        activity.imageView.dispatchTouchEvent(
                MotionEvent.obtain( 0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
    }

    private void idleMain( long ms )
    {
        // Runs every main-thread task due within ms milliseconds and moves the clock that far;
        // with 0 it runs only what is due now.
        shadowOf( Looper.getMainLooper( ) ).idleFor( Duration.ofMillis( ms ) );
    }

    private Bitmap shownFrame( )
    {
        // Casts without a check, so it throws if the view shows anything but a BitmapDrawable.
        return ( (BitmapDrawable)activity.imageView.getDrawable( ) ).getBitmap( );
    }

    private int colourOf( int drawable )
    {
        // A frame pixel is matched to a key state by this one colour, taken from the centre of the
        // key's art.
        Bitmap art = ( (BitmapDrawable)activity.getResources( ).getDrawable( drawable ) ).getBitmap( );
        return art.getPixel( art.getWidth( ) / 2, art.getHeight( ) / 2 );
    }

    private AlertDialog showExitDialog( )
    {
        // Relies on the back key showing an AlertDialog; the cast throws otherwise.
        activity.onBackPressed( );
        return (AlertDialog)ShadowDialog.getLatestDialog( );
    }

    private void click( AlertDialog dialog, int button )
    {
        dialog.getButton( button ).performClick( );
        // AlertDialog handles a button click through a message on the main looper, so this idle is
        // what lets the dialog close and its listener run.
        idleMain( 0 );
    }

    /**
     * Eighteen distinct data sources mean no two players share a note. After the poll task has
     * drawn, the shown frame matches the display in both width and height.
     */
    @Test
    public void startMakesEighteenPlayersShowsTheKeyboardAndTheAdMobBanner( ) throws InterruptedException
    {
        Set<DataSource> notes = new HashSet<>( );
        for( MediaPlayer player : activity.soundPlayers )
        {
            notes.add( shadowOf( player ).getDataSource( ) );
        }
        assertEquals( 18, notes.size( ) );

        PianoStart.letPollRun( );
        assertEquals( activity.getResources( ).getDisplayMetrics( ).widthPixels, shownFrame( ).getWidth( ) );
        assertEquals( activity.getResources( ).getDisplayMetrics( ).heightPixels, shownFrame( ).getHeight( ) );

        // The AdMob banner's failure is reported later on the main thread, which setup( ) runs.
        FrameLayout bar = Robolectric.buildActivity( MainActivity.class ).create( ).get( ).findViewById( R.id.adbar );
        // This second activity is only created and never idled, so it is checked before the posted
        // failure could run.
        assertTrue( bar.getChildAt( 0 ) instanceof AdView );

        // Recreating the activity, as a configuration change does, releases the old players.
        controller.recreate( );
        // The activity field still holds the old instance after recreate(), so these are the
        // players it released.
        for( MediaPlayer player : activity.soundPlayers )
        {
            assertEquals( ShadowMediaPlayer.State.END, shadowOf( player ).getState( ) );
        }
    }

    /**
     * At y 450, below the 360-high black keys, x 58 is the middle of white key 0 (C4) and x 174 is
     * the middle of white key 1 (116 + 58, D4).
     */
    @Test
    public void aFingerPlaysItsNoteFromTheStartAndASecondFingerPlaysAnother( )
    {
        MediaPlayer c4 = activity.soundPlayers[0];
        MediaPlayer d4 = activity.soundPlayers[1];
        touch( MotionEvent.ACTION_DOWN, 58, 450 );
        assertTrue( c4.isPlaying( ) );
        // C4 plays on for 300 ms of main-thread clock, so its position is about 300 when it is
        // lifted below.
        idleMain( 300 );

        touch( MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 58, 450, 174, 450 );
        assertTrue( c4.isPlaying( ) && d4.isPlaying( ) );
        touch( MotionEvent.ACTION_POINTER_UP | POINTER_1, 58, 450, 174, 450 );
        assertTrue( c4.isPlaying( ) );
        assertFalse( d4.isPlaying( ) );

        touch( MotionEvent.ACTION_UP, 58, 450 );
        assertFalse( c4.isPlaying( ) );
        // Lifting stops C4; the next press must restart it from the beginning, not carry on from
        // this position.
        int pausedAt = c4.getCurrentPosition( );
        touch( MotionEvent.ACTION_DOWN, 58, 450 );
        idleMain( 0 );
        assertTrue( c4.isPlaying( ) );
        // Back at the start; a frame that the main thread draws may move its clock a little.
        assertTrue( c4.getCurrentPosition( ) < pausedAt );

        // When the first finger lifts, the second keeps its pointer id and its note.
        touch( MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 58, 450, 174, 450 );
        // D4 gets 200 ms of play under the second finger.
        idleMain( 200 );
        // With no index bits this lifts index 0, the first finger, id 0.
        touch( MotionEvent.ACTION_POINTER_UP, 58, 450, 174, 450 );
        // The remaining finger, id 1, moves within D4 (116 to 232). A position of at least 200
        // shows that D4 was neither restarted nor stopped.
        touchFrom( 1, MotionEvent.ACTION_MOVE, 180, 450 );
        idleMain( 0 );
        assertTrue( d4.isPlaying( ) );
        assertTrue( d4.getCurrentPosition( ) >= 200 );
    }

    /**
     * x 100 lies within the first black key's width, 116 ± 34.5 (81.5 to 150.5). At y 450, though,
     * it is below that key's 360 height, so the finger is still on C4.
     */
    @Test
    public void slidingOntoAnotherKeyMovesTheNoteAndWithinAKeyChangesNothing( )
    {
        MediaPlayer c4 = activity.soundPlayers[0];
        MediaPlayer d4 = activity.soundPlayers[1];
        touch( MotionEvent.ACTION_DOWN, 58, 450 );
        idleMain( 200 );
        touch( MotionEvent.ACTION_MOVE, 100, 450 );
        idleMain( 0 );
        assertTrue( c4.isPlaying( ) );
        // The move kept C4 playing from where it was, not from the start.
        assertTrue( c4.getCurrentPosition( ) >= 200 );

        // x 174 is the middle of D4, so the note moves: C4 stops and D4 starts.
        touch( MotionEvent.ACTION_MOVE, 174, 450 );
        assertFalse( c4.isPlaying( ) );
        assertTrue( d4.isPlaying( ) );
    }

    /**
     * (116, 100) is on the first black key, between C4 and D4, and (232, 100) is on the second.
     * (174, 450) is D4, below the black keys.
     */
    @Test
    public void playingKeysAreRedrawnPressedWhileTheActivityIsResumed( ) throws InterruptedException
    {
        PianoStart.letPollRun( );
        assertEquals( colourOf( R.drawable.white ), shownFrame( ).getPixel( 58, 450 ) );

        touch( MotionEvent.ACTION_DOWN, 58, 450 );
        touch( MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 58, 450, 116, 100 );
        PianoStart.letPollRun( );
        Bitmap pressed = shownFrame( );
        assertEquals( colourOf( R.drawable.white_pressed ), pressed.getPixel( 58, 450 ) );
        assertEquals( colourOf( R.drawable.black_pressed ), pressed.getPixel( 116, 100 ) );
        assertEquals( colourOf( R.drawable.white ), pressed.getPixel( 174, 450 ) );
        assertEquals( colourOf( R.drawable.black ), pressed.getPixel( 232, 100 ) );

        // assertSame below compares the bitmap object, not its pixels: the view must still show
        // the very frame it had before the pause.
        controller.pause( );
        touch( MotionEvent.ACTION_POINTER_UP | POINTER_1, 58, 450, 116, 100 );
        touch( MotionEvent.ACTION_UP, 58, 450 );
        PianoStart.letPollRun( );
        assertSame( pressed, shownFrame( ) );

        // After resuming, the next frame shows C4 released.
        controller.resume( );
        PianoStart.letPollRun( );
        assertEquals( colourOf( R.drawable.white ), shownFrame( ).getPixel( 58, 450 ) );
    }

    /**
     * The title checked is the one onCreateOptionsMenu gives the rate item.
     */
    @Test
    public void rateMenuItemOpensTheMarketOrToastsWhenNothingHandlesIt( )
    {
        Menu menu = new RoboMenu( activity );
        activity.onCreateOptionsMenu( menu );
        assertEquals( "Rate", menu.findItem( R.id.rate ).getTitle( ).toString( ) );

        activity.onOptionsItemSelected( menu.findItem( R.id.rate ) );
        // Activity checks are off at first, so the market intent is recorded as started even
        // though nothing handles it.
        Intent market = shadowOf( activity ).getNextStartedActivity( );
        assertEquals( Intent.ACTION_VIEW, market.getAction( ) );
        assertEquals( "market://details?id=" + PACKAGE, market.getDataString( ) );

        // With checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, and the activity answers with the toast checked below.
        shadowOf( activity.getApplication( ) ).checkActivities( true );
        activity.onOptionsItemSelected( menu.findItem( R.id.rate ) );
        assertEquals( "Couldn't launch the market", ShadowToast.getTextOfLatestToast( ) );
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsCloseRateOrFinish( )
    {
        // Each button is tried on a fresh dialog, since every click closes the one shown.
        AlertDialog dialog = showExitDialog( );
        assertEquals( "Exit...", shadowOf( dialog ).getTitle( ).toString( ) );
        click( dialog, DialogInterface.BUTTON_NEGATIVE );
        assertFalse( dialog.isShowing( ) );
        assertFalse( activity.isFinishing( ) );

        dialog = showExitDialog( );
        click( dialog, DialogInterface.BUTTON_NEUTRAL );
        assertFalse( dialog.isShowing( ) );
        // The neutral button starts the same store intent as the Rate menu item.
        assertEquals( "market://details?id=" + PACKAGE, shadowOf( activity ).getNextStartedActivity( ).getDataString( ) );

        dialog = showExitDialog( );
        click( dialog, DialogInterface.BUTTON_POSITIVE );
        assertFalse( dialog.isShowing( ) );
        assertTrue( activity.isFinishing( ) );
    }

    @Test
    public void aFailedAdMobBannerIsReplacedByTheStartAppBanner( )
    {
        // After setup(), the AdMob failure is still waiting on the main looper; running it must
        // leave the StartApp banner alone in the bar.
        idleMain( 0 );
        FrameLayout bar = activity.findViewById( R.id.adbar );
        assertEquals( 1, bar.getChildCount( ) );
        assertTrue( bar.getChildAt( 0 ) instanceof Banner );
    }

    @Test
    public void onlyTheTouchedKeyPlaysAndNoneBelowTheKeys( )
    {
        // y 650 is under the 576-high white keys, in the strip below them, so this press and its
        // lift must play nothing.
        touch( MotionEvent.ACTION_DOWN, 58, 650 );
        touch( MotionEvent.ACTION_UP, 58, 650 );
        // (100, 100) is on the first black key (81.5 to 150.5 across, above y 360), which the loop
        // below expects to be player 11.
        touch( MotionEvent.ACTION_DOWN, 100, 100 );
        // The top right corner of the last white key, which has no black key beside it.
        touch( MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 100, 100, 1260, 100 );
        // Eleven white keys of 116 reach 1276 of the 1280 width, so 1260 is on the last one,
        // expected to be player 10. Every other player must be silent.
        for( int i = 0; i < 18; ++i )
        {
            assertEquals( i == 11 || i == 10, activity.soundPlayers[i].isPlaying( ) );
        }
    }

    @Test
    public void storeLinksFollowTheStoreIndex( )
    {
        // Row i holds the app-link prefix and the web-page prefix expected for storeIndex i.
        String[][] links = {
                { "market://details?id=", "http://play.google.com/store/apps/details?id=" },
                { "amzn://apps/android?p=", "http://www.amazon.com/gp/mas/dl/android?p=" },
                { "samsungapps://ProductDetail/", "http://www.samsungapps.com/appquery/appDetail.as?appId=" },
                { "", "" } };
        for( int i = 0; i < links.length; ++i )
        {
            activity.storeIndex = i;
            assertEquals( links[i][0], activity.getMarketUrlPrefix( ) );
            assertEquals( links[i][1], activity.getStoreUrlPrefix( ) );
        }
    }

    @Test
    public void rateInTheDialogFallsBackToTheStoreWebPage( )
    {
        // Only this web page gets a handler. The market link has none, so with checks on it fails
        // and the neutral button must fall back to the page.
        String page = "http://play.google.com/store/apps/details?id=" + PACKAGE;
        ResolveInfo browser = new ResolveInfo( );
        browser.activityInfo = new ActivityInfo( );
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf( activity.getPackageManager( ) ).addResolveInfoForIntent(
                new Intent( Intent.ACTION_VIEW, Uri.parse( page ) ), browser );
        shadowOf( activity.getApplication( ) ).checkActivities( true );

        click( showExitDialog( ), DialogInterface.BUTTON_NEUTRAL );
        assertEquals( page, shadowOf( activity ).getNextStartedActivity( ).getDataString( ) );
    }
}
