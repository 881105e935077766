/*
 * Loads the stored name and avatar into the form, lets a tap pick one of six avatars, and on SAVE
 * writes only what was changed. The three static arrays are parallel: index i names, draws and
 * shows the same avatar, and selectedAvatar indexes all three. SAVE and CLOSE both end the screen
 * with the same slide-out animation.
 */
package com.dorlario.canasta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

import utility.GamePreferences;
import utility.SoundManager;

/**
 * Edits the player's name and picks one of the built-in avatars. SAVE stores them through
 * GamePreferences (the avatar as Base64 JPEG, like HomeScreen's own default) and sends message 25
 * so HomeScreen reloads its header.
 */
public class EditProfile extends Activity implements View.OnClickListener {

    /**
     * The index order must match across these three arrays. The name at an index is what gets
     * stored, and it is compared with the stored value to decide which avatar glows.
     */
    static final String[] avatarNames = {"a_man_1", "a_man_2", "a_man_3", "a_female_1", "a_female_2", "a_female_3"};
    static final int[] avatarImages = {R.drawable.a_man_1, R.drawable.a_man_2, R.drawable.a_man_3, R.drawable.a_female_1, R.drawable.a_female_2, R.drawable.a_female_3};
    static final int[] avatarViews = {R.id.iv_avatar_1, R.id.iv_avatar_2, R.id.iv_avatar_3, R.id.iv_avatar_4, R.id.iv_avatar_5, R.id.iv_avatar_6};

    /** Index of the chosen avatar, -1 while the stored one is kept. */
    int selectedAvatar = -1;
    /**
     * Time of the last accepted tap, used by the 300 ms guard in onClick.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The process id kept in GamePreferences belongs to a different process than this one. The
        // whole task is closed and Splash starts instead, and the return skips building the form.
        if (GamePreferences.getProcessId() != 0 && GamePreferences.getProcessId() != Process.myPid()) {
            finishAffinity();
            startActivity(new Intent(getApplicationContext(), Splash.class));
            return;
        }
        setContentView(R.layout.layout_editprofile);
        ((EditText) findViewById(R.id.etName)).setText(GamePreferences.getDeviceKey());
        for (int i = 0; i < avatarViews.length; i++) {
            findViewById(avatarViews[i]).setOnClickListener(this);
            // Only the avatar whose name equals the stored one glows; when nothing matches, none
            // glows.
            if (avatarNames[i].equals(GamePreferences.getScavValue())) {
                findViewById(avatarViews[i]).setBackgroundResource(R.drawable.mg_glow);
            }
        }
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps within 300 ms of the last accepted one are dropped. Only accepted taps move
        // lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
        // This runs on every accepted tap. An avatar tap moves selectedAvatar, then every avatar
        // background is redrawn: the glow for the selected index and 0 (no background) for the
        // rest.
        for (int i = 0; i < avatarViews.length; i++) {
            if (v.getId() == avatarViews[i]) {
                selectedAvatar = i;
            }
            findViewById(avatarViews[i]).setBackgroundResource(selectedAvatar == i ? R.drawable.mg_glow : 0);
        }
        if (v.getId() == R.id.btnSave) {
            // A blank or all-space name leaves the stored name unchanged.
            String name = ((EditText) findViewById(R.id.etName)).getText().toString().trim();
            if (name.length() > 0) {
                GamePreferences.setDeviceKey(name);
            }
            // Only an avatar tapped during this visit is stored; -1 keeps the old picture. The
            // drawable is compressed to JPEG at quality 100 and Base64-encoded with DEFAULT flags,
            // which is the form Playing decodes for its bottom profile picture.
            if (selectedAvatar >= 0) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), avatarImages[selectedAvatar]);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                GamePreferences.setSelectedPlayerSound(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT), true);
                // Storing the name lets the next onCreate find and glow this avatar.
                GamePreferences.setScavValue(avatarNames[selectedAvatar]);
            }
            // When HomeScreen.handler is null no message is sent, but the values are stored either
            // way.
            if (HomeScreen.handler != null) {
                Message msg = new Message();
                msg.what = 25;
                HomeScreen.handler.sendMessage(msg);
            }
            finish();
            overridePendingTransition(0, R.anim.out_updownanim);
        } else if (v.getId() == R.id.btnClose) {
            finish();
            overridePendingTransition(0, R.anim.out_updownanim);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The flags are set again each time the window regains focus.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
