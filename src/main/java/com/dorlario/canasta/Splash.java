package com.dorlario.canasta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;

import utility.AppUtils;
import utility.GamePreferences;
import utility.SoundManager;

/**
 * Launcher screen. Sets what every later screen reads without a check (the screen size, the
 * process id of the restart check, the sound pool and the font), then opens HomeScreen and
 * finishes. AppOpenManager shows no app-open ad over it.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every screen is immersive, so the full display size is used. The layout code takes
        // screenHeight as the long (horizontal) side and screenWidth as the short side.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        AppUtils.getInstance().screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        AppUtils.getInstance().screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);

        GamePreferences.setProcessId(android.os.Process.myPid());

        SoundManager.getInstance(getApplicationContext());
        AppUtils.typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/PoetsenOne.ttf");

        startActivity(new Intent(Splash.this, HomeScreen.class));
        finish();
    }
}
