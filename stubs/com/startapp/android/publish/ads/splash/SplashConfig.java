// Stand-in for the StartApp SDK's class of this name, which no registry here serves: only the
// members that the app calls.
package com.startapp.android.publish.ads.splash;

/**
 * How the splash screen looks; the stand-in shows no splash, so the theme is not used.
 */
public class SplashConfig
{
    /**
     * Splash screen themes.
     */
    public enum Theme
    {
        ASHEN_SKY
    }

    /**
     * Ignores the theme, which StartApp's keeps.
     */
    public SplashConfig setTheme ( Theme theme )
    {
        return this;
    }
}
