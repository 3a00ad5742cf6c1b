/*
 * Stand-in for the Appodeal ads SDK, an ad service that cannot be had here: it shows no ads and
 * only records what the app shows and hides, so tests can check it.
 * Ad types as the app passes them: 8 = bottom banner, 3 = an interstitial, 128 = a non-skippable video.
 */
package com.appodeal.ads;

import android.app.Activity;

import com.appodeal.ads.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {

    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;

    /** Entries "show:TYPE", "hide:TYPE" and "resume:TYPE" in call order. */
    public static final List<String> log = new ArrayList<>();
    public static Log.LogLevel logLevel = Log.LogLevel.none;

    public static boolean show(Activity activity, int adType) {
        log.add("show:" + adType);
        return true;
    }

    public static void hide(Activity activity, int adType) {
        log.add("hide:" + adType);
    }

    public static void onResume(Activity activity, int adType) {
        log.add("resume:" + adType);
    }

    public static void setLogLevel(Log.LogLevel level) {
        logLevel = level;
    }

    /** True when an ad of this type was shown and not hidden since. */
    public static boolean isShown(int adType) {
        int shown = log.lastIndexOf("show:" + adType);
        return shown >= 0 && shown > log.lastIndexOf("hide:" + adType);
    }

    public static void reset() {
        log.clear();
        logLevel = Log.LogLevel.none;
    }
}
