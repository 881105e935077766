/*
 * Shows the player's profile and fills it again on every resume, because EditProfile can change
 * the stored values. Preferences supply the name, avatar, level, coins, diamonds and best coins.
 * app.game.UserProfile supplies the per-mode games won and played and the list of items owned. If
 * the process id stored by Splash differs from the current one, the screen restarts through Splash
 * before building anything.
 */
package com.dorlario.canasta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import utility.AppUtils;
import utility.GamePreferences;
import utility.SoundManager;

/**
 * Player profile, opened from the home screen's avatar or name: avatar, name, level and its
 * progress, coins, diamonds, best coin total, games won and played per mode and the luxury items
 * owned (app.game.UserProfile gathers the last two). EDIT PROFILE opens EditProfile; the screen
 * is filled again on every resume.
 */
public class UserProfile extends Activity implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-zero stored id that differs from this process means the process was recreated, so
        // the statics Splash sets (font, screen size, sound pool) may be unset.
        if (GamePreferences.getProcessId() != 0 && GamePreferences.getProcessId() != Process.myPid()) {
            finishAffinity();
            startActivity(new Intent(getApplicationContext(), Splash.class));
            return;
        }
        setContentView(R.layout.layout_userprofile);
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnEditProfile).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProfile();
    }

    void showProfile() {
        ((TextView) findViewById(R.id.tvName)).setText(GamePreferences.getDeviceKey());
        ((TextView) findViewById(R.id.tvName)).setTypeface(AppUtils.typeface);
        try {
            // The avatar is stored as Base64 text. A bad string or an undecodable image leaves the
            // layout's default picture in place.
            byte[] bits = Base64.decode(GamePreferences.getSelectedPlayerSound(), Base64.DEFAULT);
            Bitmap avatar = BitmapFactory.decodeByteArray(bits, 0, bits.length);
            if (avatar != null) {
                ((ImageView) findViewById(R.id.ivAvatar)).setImageBitmap(avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The integer part of the scale is the level, the fraction its progress.
        float scale = GamePreferences.getLevel();
        ((TextView) findViewById(R.id.tvLevel)).setText(getString(R.string.mg_level, (int) scale));
        ((ProgressBar) findViewById(R.id.pbLevel)).setProgress((int) ((scale - (int) scale) * 100));
        ((TextView) findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(false, GamePreferences.getCoins()));
        ((TextView) findViewById(R.id.txt_d)).setText(AppUtils.formatCompact(false, GamePreferences.getDiamondCount()));
        ((TextView) findViewById(R.id.tvBestCoins)).setText(getString(R.string.mg_best_coins, AppUtils.formatCompact(false, GamePreferences.getHighScoreLimit())));

        // The last three constructor arguments are passed as zero here. initPairs runs before
        // loadEntries, and both run before the pairs and entries are read.
        app.game.UserProfile profile = new app.game.UserProfile(scale, GamePreferences.getHighScoreLimit(), 0, 0, 0);
        profile.initPairs();
        profile.loadEntries();
        ArrayList<app.game.UserProfile.IntPair> pairs = profile.getPairs();
        int[] rows = {R.id.tvGamesSolo, R.id.tvGamesTeam, R.id.tvGamesSpeed};
        int[] labels = {R.string.mg_games_solo, R.string.mg_games_team, R.string.mg_games_speed};
        // Pair index 0 fills the solo row, 1 the team row and 2 the speed row, so getPairs needs
        // at least three entries or get throws.
        for (int i = 0; i < rows.length; i++) {
            ((TextView) findViewById(rows[i])).setText(getString(labels[i], pairs.get(i).first, pairs.get(i).second));
        }
        LinearLayout items = findViewById(R.id.linItems);
        // showProfile runs on every resume, so the old rows are cleared first; without this the
        // item list would repeat.
        items.removeAllViews();
        for (app.game.UserProfile.StatEntry entry : profile.getEntries()) {
            TextView item = new TextView(this);
            item.setTextColor(0xFFFFFFFF);
            item.setText(getString(R.string.mg_item_owned, entry.name.trim(), entry.count));
            items.addView(item);
        }
        // With no entries, a single "no items" line is shown instead of an empty list.
        if (profile.getEntries().isEmpty()) {
            TextView none = new TextView(this);
            none.setTextColor(0xFFFFFFFF);
            none.setText(R.string.mg_no_items);
            items.addView(none);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted tap are dropped without updating lastClickTime.
        // For example, after a tap at 1000 ms, a tap at 1300 ms is ignored and a tap at 1500 ms is
        // accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
        if (v.getId() == R.id.btnEditProfile) {
            startActivity(new Intent(this, EditProfile.class));
            overridePendingTransition(R.anim.in_updownanim, 0);
        } else if (v.getId() == R.id.btnClose) {
            finish();
            overridePendingTransition(0, R.anim.intoright);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The system UI flags are applied again each time the window regains focus, keeping
            // the screen immersive like the others.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
