/*
 * Shows an 18-key piano keyboard, with 11 white keys and 7 black ones, and starts a note when a
 * key is touched; it also carries ad banners, an exit dialog and a rate menu. onCreate loads one
 * MediaPlayer per note, builds a touch Region per key from the display size, and routes touches on
 * the image view to onTouch, which starts, pauses and switches players per pointer. Index i means
 * the same key in keyRegions, soundPlayers and drawKeyboard. Touches never redraw the keyboard
 * directly: while the activity is resumed, a Timer runs PlaybackPollTask every 100 ms, which
 * redraws when any player's playing state changes.
 */
package com.selnedex.playpiano;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Timer;

/**
 * The activity is its own touch listener, so onCreate can register it directly on the keyboard
 * image view.
 */
public class MainActivity extends Activity implements View.OnTouchListener
{
    /**
     * Display size in pixels, read once in onCreate. buildKeyRegions scales every key from it, and
     * drawKeyboard sizes its bitmap to it.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * drawKeyboard stretches one of these over each key region's bounding box, choosing the
     * pressed image while the key's player is playing.
     */
    private Drawable whiteDrawable;
    private Drawable blackDrawable;
    private Drawable whitePressedDrawable;
    private Drawable blackPressedDrawable;

    /**
     * Entries 0–10 are the white keys from left to right and 11–17 are the black keys, all filled
     * in by buildKeyRegions.
     */
    private Region[] keyRegions = new Region[18];
    /**
     * Holds one player per key, with the same index as keyRegions. A slot is null when the notes
     * array has no resource there. PlaybackPollTask reads these from the timer thread.
     */
    MediaPlayer[] soundPlayers = new MediaPlayer[18];

    /**
     * Holds the key each pointer id is on, or -1 for none. onCreate fills it with -1 before any
     * touch can arrive.
     */
    private int[] pointerKeys = new int[18];

    /**
     * Created in onResume and cancelled in onPause, so polling runs only in the foreground. A
     * cancelled Timer accepts no new tasks, so each resume needs a new one.
     */
    private Timer timer;
    ImageView imageView;
    /**
     * Written on the timer thread by PlaybackPollTask and read on the UI thread by
     * UpdateImageRunnable.
     */
    Bitmap frameBitmap;
    /**
     * Holds the isPlaying state of every player from the previous poll. It is null until the first
     * poll.
     */
    boolean []lastPlaying;

    /**
     * Selects the store for both URL-prefix getters. Values 0, 1 and 2 are known, and any other
     * value yields empty prefixes.
     */
    int storeIndex = 0;

    /**
     * Catches any launch failure, for example no app handling the market: scheme, and shows a
     * toast instead.
     */
    private void openMarketPage()
    {
        Uri uri = Uri.parse( "market://details?id=" + this.getPackageName() );
        Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
        try
        {
            startActivity( goToMarket );
        }
        catch ( Exception e )
        {
            Toast.makeText( this, "Couldn't launch the market", Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Back does not finish the activity directly; the user must confirm in the exit dialog.
     */
    @Override
    public void onBackPressed()
    {
        showExitDialog();
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView( R.layout.activity_main );

        // This setup step and the two SDK steps below each have their own try block. A failure in
        // one only prints a stack trace, and the rest of onCreate still runs.
        try
        {
            // Installs a VM policy built with no detections, which replaces any VM-level
            // StrictMode checks in force.
            StrictMode.setVmPolicy( new StrictMode.VmPolicy.Builder( ).build( ) );
        }
        catch ( final Exception e )
        {
            e.printStackTrace( );
        }

        try
        {
            MobileAds.initialize ( this, this.getResources( ).getString( R.string.app_id ) );
        }
        catch ( final Exception e )
        {
            e.printStackTrace( );
        }

        try
        {
            StartAppSDK.init ( this, "YOUR_STARTAPP_APP_ID", false );
            StartAppAd.disableAutoInterstitial( );
            StartAppAd.showSplash ( this, savedInstanceState, new SplashConfig ( ).setTheme ( SplashConfig.Theme.ASHEN_SKY ) );
        }
        catch ( final Exception e )
        {
            e.printStackTrace( );
        }
        /* initialize sound players */
        TypedArray noteArray = this.getResources( ).obtainTypedArray( R.array.notes );
        // Entry i becomes the player for key i, so the notes array must list white keys left to
        // right, then black keys, and hold at most 18 entries to fit soundPlayers.
        for( int i = 0; i < noteArray.length( ); ++i )
        {
            int resId = noteArray.getResourceId( i, -1 );
            // getResourceId returns the default -1 for an entry that is not a resource.
            if( resId != -1 )
            {
                soundPlayers[i] = MediaPlayer.create( this, resId );
            }
            else
            {
                soundPlayers[i] = null;
            }
        }
        noteArray.recycle( );

        /* load drawables */
        Resources res = this.getResources( );
        whiteDrawable = res.getDrawable( R.drawable.white );
        blackDrawable = res.getDrawable( R.drawable.black );
        whitePressedDrawable = res.getDrawable( R.drawable.white_pressed );
        blackPressedDrawable = res.getDrawable( R.drawable.black_pressed );

        /* get display information */
        DisplayMetrics metrics = new DisplayMetrics();
        // Keys are laid out against the full display size from these metrics, not against the
        // view's measured size.
        getWindowManager().getDefaultDisplay().getMetrics( metrics );
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Depends on screenWidth and screenHeight having been set just above.
        buildKeyRegions( );
        /* pre-fill pointer key array */
        for( int i = 0; i < pointerKeys.length; ++i )
            pointerKeys[i] = -1;


        /* set up image view to draw the keyboard */
        imageView = this.findViewById( R.id.imageView1 );
        imageView.setOnTouchListener( this );

        // Load ad banners
        loadAdMobBanner ( this, findViewById( R.id.adbar ) );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        this.getMenuInflater( ).inflate( R.menu.main, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Returns true for every item, including ids other than rate, so menu selections are
        // always consumed.
        switch( item.getItemId( ) )
        {
            case R.id.rate:
                this.openMarketPage( );
                break;
        }
        return true;
    }

    @Override
    protected void onPause( )
    {
        super.onPause( );
        timer.cancel( );
    }

    @Override
    protected void onResume( )
    {
        super.onResume( );
        timer = new Timer( );
        // The first poll runs at once (delay 0), then every 100 ms on the timer's background
        // thread.
        timer.schedule( new PlaybackPollTask( this ), 0L, 100L );
    }

    @Override
    protected void onDestroy( )
    {
        super.onDestroy( );
        // The players hold native audio resources until they are released.
        for( MediaPlayer player : soundPlayers )
        {
            if( player != null )
                player.release( );
        }
    }

    @Override
    public boolean onTouch( View view, MotionEvent event )
    {

        // For ACTION_MOVE, getActionIndex returns 0, so the move branch reads the first pointer in
        // the event.
        int pointerIdx = event.getActionIndex( );
        // Indices shift when another pointer lifts, but a pointer keeps its id while it is down.
        int pointerId = event.getPointerId( pointerIdx );
        float x = event.getX( pointerIdx );
        float y = event.getY( pointerIdx );

        // Tests the point against every key. A point inside no region, such as near the bottom
        // edge, changes nothing.
        for( int i = 0; i < keyRegions.length; ++i )
        {
            if( keyRegions[i].contains( (int)x, (int)y ) )
            {
                Log.d( "notes", String.valueOf( i ) );

                switch( event.getActionMasked( ) )
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        // On a press, the key's note plays from the start and the key is stored as
                        // this pointer's key.
                        this.restartPlayer( soundPlayers[i] );

                        pointerKeys[pointerId] = i;
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    {
                        // On a release, the player of the key under the lifting pointer is paused
                        // and the pointer's entry is cleared.
                        this.pausePlayer( soundPlayers[i] );

                        pointerKeys[pointerId] = -1;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                    {

                        // When the pointer slides into another key, the previous key (if any) is
                        // silenced and the new one starts. Example: a finger on key 2 slides onto
                        // key 12, so player 2 pauses, player 12 restarts and pointerKeys holds 12.
                        // Moves within one key do not retrigger it.
                        if( pointerKeys[pointerId] != i )
                        {
                            if( pointerKeys[pointerId] != -1 )
                                this.pausePlayer( soundPlayers[pointerKeys[pointerId]] );
                            this.restartPlayer( soundPlayers[i] );

                            pointerKeys[pointerId] = i;
                        }
                        break;
                    }
                }
            }
        }

        // Always consumes the event, so the view keeps delivering the moves and pointer events of
        // the gesture.
        return true;
    }

    private void showExitDialog( )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder ( this );
        builder.setTitle ( "Exit..." );
        builder.setMessage( "Are you sure you want to exit?" );
        // Cancelable, so back or a tap outside closes the dialog without exiting.
        builder.setCancelable ( true );
        builder.setPositiveButton ( "Yes", new ExitConfirmListener ( this ) );
        builder.setNegativeButton ( "No", new DismissListener ( this ) );
        builder.setNeutralButton ( "Rate", new RateClickListener ( this ) );
        builder.show ( );
    }

    /**
     * Renders every key onto a new full-screen bitmap; PlaybackPollTask calls it on the timer
     * thread. A key looks pressed while its player reports isPlaying, so the pressed look follows
     * the sound rather than the finger, and a note that plays to its end stops looking pressed.
     */
    final Bitmap drawKeyboard( )
    {
        Bitmap bitmap = Bitmap.createBitmap( screenWidth, screenHeight, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bitmap );

        // White keys 0–10 are drawn first, so black keys 11–17 are painted on top of them.
        for( int i = 0; i < 11; ++i )
        {
            if( soundPlayers[i].isPlaying( ) )
            {
                // The drawable fills the region's bounding rectangle, not its notched outline.
                // Black keys drawn afterwards paint over the cut corners where they sit.
                whitePressedDrawable.setBounds( keyRegions[i].getBounds( ) );
                whitePressedDrawable.draw( canvas );
            }
            else
            {
                whiteDrawable.setBounds( keyRegions[i].getBounds( ) );
                whiteDrawable.draw( canvas );
            }
        }

        for( int i = 11; i < soundPlayers.length; ++i )
        {
            if( soundPlayers[i].isPlaying( ) )
            {
                blackPressedDrawable.setBounds( keyRegions[i].getBounds( ) );
                blackPressedDrawable.draw( canvas );
            }
            else
            {
                blackDrawable.setBounds( keyRegions[i].getBounds( ) );
                blackDrawable.draw( canvas );
            }
        }

        return bitmap;
    }

    /**
     * Builds each key's Region from one of four template outlines drawn at the origin, then shifts
     * the outline sideways to the key's position.
     */
    private void buildKeyRegions( )
    {
        // Example for a 1100×600 screen: whiteKeyWidth 100, whiteKeyHeight 480, blackKeyWidth 60,
        // blackKeyHeight 300. Touches below y 480 hit no key.
        int whiteKeyWidth = screenWidth / 11;
        int whiteKeyHeight = (int)( screenHeight * 0.8 );
        int blackKeyWidth = (int)( whiteKeyWidth * 0.6 );
        int blackKeyHeight = (int)( screenHeight * 0.5 );

        // Paths 0–2 are white-key outlines that differ in which top corners are cut away. Path 3
        // is the black-key rectangle, whose height matches the notch depth.
        Path[] paths = new Path[4];
        paths[0] = new Path( );
        paths[1] = new Path( );
        paths[2] = new Path( );
        paths[3] = new Path( );

        // white key with a black key on its right
        paths[0].lineTo( 0.0f, whiteKeyHeight );
        paths[0].lineTo( whiteKeyWidth, whiteKeyHeight );
        paths[0].lineTo( whiteKeyWidth, blackKeyHeight );
        // The notch is half a black key wide (30 in the example) and blackKeyHeight deep. It leaves
        // room for the left half of the neighbouring black key.
        paths[0].lineTo( whiteKeyWidth - ( blackKeyWidth / 2 ), blackKeyHeight );
        paths[0].lineTo( whiteKeyWidth - ( blackKeyWidth / 2 ), 0.0f );
        // With no moveTo the path starts at the origin, so close() returns to (0, 0).
        paths[0].close( );

        // white key with black keys on both sides
        paths[1].moveTo( blackKeyWidth / 2, 0.0f );
        paths[1].lineTo( blackKeyWidth / 2, blackKeyHeight );
        paths[1].lineTo( 0.0f, blackKeyHeight );
        paths[1].lineTo( 0.0f, whiteKeyHeight );
        paths[1].lineTo( whiteKeyWidth, whiteKeyHeight );
        paths[1].lineTo( whiteKeyWidth, blackKeyHeight );
        paths[1].lineTo( whiteKeyWidth - ( blackKeyWidth / 2 ), blackKeyHeight );
        paths[1].lineTo( whiteKeyWidth - ( blackKeyWidth / 2 ), 0.0f );
        paths[1].close( );

        // white key with a black key on its left
        paths[2].moveTo( blackKeyWidth / 2, 0.0f );
        paths[2].lineTo( blackKeyWidth / 2, blackKeyHeight );
        paths[2].lineTo( 0.0f, blackKeyHeight );
        paths[2].lineTo( 0.0f, whiteKeyHeight );
        paths[2].lineTo( whiteKeyWidth, whiteKeyHeight );
        paths[2].lineTo( whiteKeyWidth, 0.0f );
        paths[2].close( );

        // black region path
        paths[3].addRect( 0.0f, 0.0f, blackKeyWidth, blackKeyHeight, Path.Direction.CCW );


        // get the screen clip region
        Region clipRegion = new Region( 0, 0, screenWidth, screenHeight );

        // regions path map (-1 marks a gap without a black key)
        final int[] regionPathMap = { 0, 1, 2, 0, 1, 1, 2, 0, 1, 2, 2, 3, 3, -1, 3, 3, 3, -1, 3, 3 };

        // index counts the regions written so far. It equals i for white keys, but stays packed at
        // 11–17 for black keys while i skips the -1 gaps. Example: entry 14 is the third black key
        // and is stored at index 13.
        int index = 0;
        // build white key regions
        for( int i = 0; i < 11; ++i )
        {
            keyRegions[i] = new Region( );
            Path regionPath = new Path( );
            // Entry i selects the outline for white key i and shifts it right by i white widths.
            // In the example, key 3 starts at x 300.
            regionPath.addPath( paths[regionPathMap[i]], i * whiteKeyWidth, 0.0f );

            // setPath keeps only the part of the outline inside clipRegion, so no key extends past
            // the screen.
            keyRegions[i].setPath( regionPath, clipRegion );
            ++index;
        }

        // build black key regions, centered on the borders between white keys
        for( int i = 11; i < regionPathMap.length; ++i )
        {
            if( regionPathMap[i] != -1 )
            {
                keyRegions[index] = new Region( );
                Path regionPath = new Path( );
                // Entry i is the border at ( i - 10 ) × whiteKeyWidth, and subtracting half a black
                // width centres the key on it. In the example, the first black key spans x 70–130.
                regionPath.addPath( paths[regionPathMap[i]], ( i - 10 ) * whiteKeyWidth - blackKeyWidth / 2, 0.0f );

                keyRegions[index].setPath( regionPath, clipRegion );
                ++index;
            }
        }

    }

    public void showStartAppBanner ( final Context context, final FrameLayout layout )
    {
        // Removes the failed AdMob view first, so the new banner replaces it instead of stacking
        // beside it.
        layout.removeAllViews ( );
        layout.addView (
                new Banner ( context ),
                new FrameLayout.LayoutParams (
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                )
        );
    }

    public void loadAdMobBanner ( final Context context, final FrameLayout layout )
    {
        final AdView ad = new AdView ( context );
        ad.setAdUnitId ( context.getResources( ).getString ( R.string.admob_banner_id ) );
        ad.setAdSize ( AdSize.SMART_BANNER );

        layout.addView (
                ad,
                new FrameLayout.LayoutParams (
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                )
        );
        ad.loadAd ( new AdRequest.Builder ( ).build ( ) );
        // If loading fails, this listener replaces the AdView with a StartApp banner in the same
        // layout.
        ad.setAdListener ( new BannerAdListener (this, context, layout) );
    }

    /**
     * Web store prefix for storeIndex 0, 1 or 2, used by RateClickListener when the market-scheme
     * URI cannot be opened. The package name is appended after it.
     */
    public String getStoreUrlPrefix ( )
    {
        if ( storeIndex == 0 )
            return "http://play.google.com/store/apps/details?id=";
        else if ( storeIndex == 1 )
            return "http://www.amazon.com/gp/mas/dl/android?p=";
        else if ( storeIndex == 2 )
            return "http://www.samsungapps.com/appquery/appDetail.as?appId=";

        return "";
    }

    /**
     * Pausing keeps the playback position; restartPlayer seeks back to 0 before the next start.
     */
    private void pausePlayer (MediaPlayer player) {
        player.pause();
    }

    /**
     * Store app URI-scheme prefix for storeIndex 0, 1 or 2, which RateClickListener tries first.
     */
    public String getMarketUrlPrefix ( )
    {
        if ( storeIndex == 0 )
            return "market://details?id=";
        else if ( storeIndex == 1 )
            return "amzn://apps/android?p=";
        else if ( storeIndex == 2 )
            return "samsungapps://ProductDetail/";

        return "";
    }

    /**
     * Seeking to 0 first makes a repeated press replay the note from its start instead of resuming
     * where it was paused.
     */
    private void restartPlayer (MediaPlayer player) {
        player.seekTo(0);
        player.start();
    }
}
