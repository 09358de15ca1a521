/*
 * Decides from stored preferences whether the intro screens can be skipped on this launch.
 */
package com.belsalor.doubtclearingapp.splashscreen;

import android.content.Context;

import com.belsalor.doubtclearingapp.util.SharedPreference;

public class SplashScreenPresenter {
    private final Context context;

    public SplashScreenPresenter(Context context) {
        this.context = context;
    }

    public boolean isSkip() {
        String isFirstTime = new SharedPreference(context).getString(SharedPreference.FIRST_TIME_APP);
        // Only the exact string NO, which the splash pages write, counts as seen.
        return isFirstTime.equals("NO");
    }
}
