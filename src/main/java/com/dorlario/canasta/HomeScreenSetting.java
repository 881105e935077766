/*
 * Each control is first set from GamePreferences and only then given its listener, so the initial
 * setChecked and check calls store nothing and play no click. Radio groups work by child position:
 * the index of the checked button is the stored level. For speed, that index picks a factor from
 * speedFactors, and speedLevel maps the factor back the next time the screen opens. The card-dealt
 * count has no radio group; the minus and plus buttons step it within the bounds of
 * cardDealtLabels.
 */
package com.dorlario.canasta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import utility.AppUtils;
import utility.GamePreferences;
import utility.SoundManager;

/**
 * Settings screen, opened from the home screen's btnSettings. It offers sound, music,
 * notifications, the animation speed and the table rules the multiplayer lobby
 * offers too, and opens Help. Every change is stored at once through GamePreferences.
 */
public class HomeScreenSetting extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Rule values by stored level (GameMessenger and the single-player game index them with the
     * stored levels): canastas needed to go out, cards drawn per turn, final score.
     */
    public static int[] canastaNeededValues = {1, 2};
    /**
     * Indexed by the stored level 0 or 1; for example level 1 means two cards per draw.
     */
    public static int[] cardDrawnValues = {1, 2};
    /**
     * For example, stored level 0 ends the game once a team reaches 5000.
     */
    public static int[] targetScores = {5000, 10000};
    /** Cards dealt: the stored level is handed on as it is; 11 + level cards are dealt. */
    static final String[] cardDealtLabels = {"11", "12", "13", "14", "15"};
    /** Animation duration factors for slow, normal and fast (GamePreferences.getScaleFactor). */
    static final float[] speedFactors = {AppUtils.ratioHigh, AppUtils.ratioMid, AppUtils.ratioLow};

    /**
     * Time of the last accepted click, for the 500 ms guard in onClick.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored process id belongs to another process, so the task is closed and Splash
        // starts; the return skips the layout.
        if (GamePreferences.getProcessId() != 0 && GamePreferences.getProcessId() != Process.myPid()) {
            finishAffinity();
            startActivity(new Intent(getApplicationContext(), Splash.class));
            return;
        }
        setContentView(R.layout.layout_setting);
        ((TextView) findViewById(R.id.textSetting)).setTypeface(AppUtils.typeface);

        ((CheckBox) findViewById(R.id.cb_sound)).setChecked(GamePreferences.isSound());
        ((CheckBox) findViewById(R.id.cb_music)).setChecked(GamePreferences.isWinSound());
        ((CheckBox) findViewById(R.id.cb_notifications)).setChecked(GamePreferences.isNotificationsOn());
        ((CheckBox) findViewById(R.id.checkbox_joker)).setChecked(GamePreferences.isJokerCanstaListOn());
        ((CheckBox) findViewById(R.id.checkbox_pile)).setChecked(GamePreferences.isPileFrozenListOn());
        ((CheckBox) findViewById(R.id.checkbox_onto_canasta)).setChecked(GamePreferences.isCanstaListOnto());
        // A stored level is taken as a child position. The buttons in each group must therefore be
        // laid out in level order, and a level must be smaller than the group's child count, since
        // getChildAt returns null past the end.
        checkChild(R.id.rg_speed, speedLevel());
        checkChild(R.id.rg_canasta, GamePreferences.getCanstaGoutListLevel());
        checkChild(R.id.rg_drawn, GamePreferences.getCardDrawnListPosition());
        checkChild(R.id.rg_score, GamePreferences.getFinalScoreListPosition());
        showCardDealt();

        // Listeners are attached only after all states above are set, so loading the screen does
        // not write back or play sounds.
        int[] checkBoxes = {R.id.cb_sound, R.id.cb_music, R.id.cb_notifications, R.id.checkbox_joker, R.id.checkbox_pile, R.id.checkbox_onto_canasta};
        for (int id : checkBoxes) {
            ((CheckBox) findViewById(id)).setOnCheckedChangeListener(this);
        }
        int[] groups = {R.id.rg_speed, R.id.rg_canasta, R.id.rg_drawn, R.id.rg_score};
        for (int id : groups) {
            ((RadioGroup) findViewById(id)).setOnCheckedChangeListener(this);
        }
        // Minus and plus step the card-dealt level; onClick keeps it within 0 and
        // cardDealtLabels.length - 1.
        findViewById(R.id.img_minus).setOnClickListener(this);
        findViewById(R.id.img_plus).setOnClickListener(this);
        findViewById(R.id.btnHelp).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    /** Index of the stored animation factor in speedFactors; normal when it matches none. */
    private int speedLevel() {
        // The match is an exact float comparison. It works because the stored factor is always
        // written from this same array in onCheckedChanged.
        for (int i = 0; i < speedFactors.length; i++) {
            if (speedFactors[i] == GamePreferences.getScaleFactor()) {
                return i;
            }
        }
        // Any other stored factor shows as normal (index 1).
        return 1;
    }

    private void checkChild(int groupId, int index) {
        RadioGroup group = findViewById(groupId);
        // RadioGroup.check takes a view id, so the id of the child at that position is passed.
        group.check(group.getChildAt(index).getId());
    }

    /**
     * For example, stored position 2 shows the label "13".
     */
    private void showCardDealt() {
        ((TextView) findViewById(R.id.tv_cardDealt)).setText(getString(R.string.mg_set_card_n, cardDealtLabels[GamePreferences.getCardDealtListPosition()]));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int id = button.getId();
        if (id == R.id.cb_sound) {
            GamePreferences.setSound(isChecked);
        } else if (id == R.id.cb_music) {
            GamePreferences.setWinSoundOn(isChecked);
            // Music starts or stops at once, not just on the next screen.
            if (isChecked) {
                SoundManager.getInstance(this).resumeBackgroundMusic();
            } else {
                SoundManager.getInstance(this).pauseBackgroundMusic();
            }
        } else if (id == R.id.cb_notifications) {
            GamePreferences.setNotificationsOn(isChecked);
        } else if (id == R.id.checkbox_joker) {
            GamePreferences.setJokerCanstaListOn(isChecked);
        } else if (id == R.id.checkbox_pile) {
            GamePreferences.setPileFrozenListView(isChecked);
        } else if (id == R.id.checkbox_onto_canasta) {
            GamePreferences.setCanstaListOnto(isChecked);
        }
        // The click sound plays after every checkbox change, whichever box it was.
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's position in the group is the level. indexOfChild gives -1 when
        // checkedId is not one of the group's children, for instance when the check is cleared,
        // and nothing is stored then.
        int level = group.indexOfChild(findViewById(checkedId));
        if (level < 0) {
            return;
        }
        int id = group.getId();
        if (id == R.id.rg_speed) {
            // The factor itself is stored, not the level.
            GamePreferences.setScaleFactor(speedFactors[level]);
        } else if (id == R.id.rg_canasta) {
            GamePreferences.setCanstaGoutListView(level);
        } else if (id == R.id.rg_drawn) {
            GamePreferences.setCardDrawnListView(level);
        } else if (id == R.id.rg_score) {
            GamePreferences.setFinalScoreListView(level);
        }
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
        // Level runs from 0 to 4. At 0 minus does nothing, and at 4 plus does nothing, but the
        // click sound above still plays.
        int level = GamePreferences.getCardDealtListPosition();
        if (v.getId() == R.id.img_minus && level > 0) {
            GamePreferences.setCardDealtListView(level - 1);
            showCardDealt();
        } else if (v.getId() == R.id.img_plus && level < cardDealtLabels.length - 1) {
            GamePreferences.setCardDealtListView(level + 1);
            showCardDealt();
        } else if (v.getId() == R.id.btnHelp) {
            // Help opens on top of this screen, which stays in place beneath it.
            startActivity(new Intent(this, Help.class));
            overridePendingTransition(R.anim.in_updownanim, 0);
        } else if (v.getId() == R.id.btnClose) {
            finish();
            overridePendingTransition(0, R.anim.out_updownanim);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The flags are set again on each focus gain.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
