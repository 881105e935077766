/*
 * Lists the player's achievements and daily quests with progress bars and lets a completed entry
 * be claimed for coins. The static helpers read goals from HomeScreen and progress and claimed
 * flags from GamePreferences into parallel arrays where index i in each means the same entry, so
 * their length and order must stay in step. One flag, showAchievements, holds the tab on view; the
 * adapter's rows and the claim done on a click both read it. Each claim button carries its row
 * position as its tag. After a successful claim the balance and the list are redrawn.
 */
package com.dorlario.canasta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import utility.AppUtils;
import utility.GamePreferences;
import utility.SoundManager;

/**
 * Achievements (19, ac_txt_N) and daily quests (8, dq_txt_N, plus the bonus for all eight) with
 * their progress against the goals in HomeScreen. A completed entry (progress at its goal, not yet
 * claimed) can be claimed once: its reward goes into the coins and its claimed flag is set, the
 * same rule HomeScreen.updateBadges counts. The extra "isAchievements" picks the first tab.
 */
public class AchivementClass extends Activity implements View.OnClickListener {

    /**
     * Coins credited per claim: each achievement, each quest, and the all-quests bonus row.
     */
    static final int ACHIEVEMENT_REWARD = 1000, QUEST_REWARD = 500, ALL_QUESTS_REWARD = 2000;

    /**
     * True for the achievements tab; set from the intent and by the tab listener, and read by
     * getCount, getView and claim.
     */
    boolean showAchievements = true;
    /**
     * Time of the last accepted click, checked by the 500 ms guard in onClick.
     */
    private long lastClickTime = 0;
    private EntryAdapter adapter;

    /** Goals in HomeScreen.updateBadges order (index i is ac_txt_(i+1)). */
    static int[] achievementGoals() {
        // Built anew on each call, so goals held in HomeScreen take effect on the next redraw or
        // claim.
        return new int[]{HomeScreen.tableLevelGoal, HomeScreen.lastLevelGoal, HomeScreen.roundCountLimitGoal, HomeScreen.rankCountGoal,
                HomeScreen.coinLimitGoal, HomeScreen.quickLevelGoal, HomeScreen.scoreValueGoal, HomeScreen.levelScoreGoal,
                HomeScreen.totalPointsGoal, HomeScreen.pileCountGoal, HomeScreen.winLevelGoal, HomeScreen.levelCountGoal,
                HomeScreen.roundLimitGoal, HomeScreen.boostCountGoal, HomeScreen.selectedCardCountGoal, HomeScreen.spinCountGoal,
                HomeScreen.shuffleCountGoal, HomeScreen.currentScoreGoal, HomeScreen.winCountGoal};
    }

    /**
     * Index i must match index i of achievementGoals; an entry counts as completed when its
     * progress equals its goal.
     */
    static int[] achievementProgress() {
        return new int[]{GamePreferences.getWinProgress(), GamePreferences.getStreakProgress(), GamePreferences.getChallengeProgress(),
                GamePreferences.getRankProgress(), GamePreferences.getTeamProgress(), GamePreferences.getPlayProgress(),
                GamePreferences.getJackpotProgress(), GamePreferences.getMeldProgress(), GamePreferences.getCanastaProgress(),
                GamePreferences.getPileProgress(), GamePreferences.getMiniGameProgress(), GamePreferences.getSessionProgress(),
                GamePreferences.getAdProgress(), GamePreferences.getDailyProgress(), GamePreferences.getCollectionCount(),
                GamePreferences.getVideoProgress(), GamePreferences.getSpinProgress(), GamePreferences.getShareProgress(),
                GamePreferences.getDiamondProgress()};
    }

    /**
     * Index i must match the other two achievement arrays; claim reads it to refuse a second
     * claim.
     */
    static boolean[] achievementClaimed() {
        return new boolean[]{GamePreferences.isWinClaimed(), GamePreferences.isStreakClaimed(), GamePreferences.isChallengeClaimed(),
                GamePreferences.isRankClaimed(), GamePreferences.isTeamClaimed(), GamePreferences.isPlayClaimed(),
                GamePreferences.isJackpotClaimed(), GamePreferences.isMeldClaimed(), GamePreferences.isCanastaClaimed(),
                GamePreferences.isPileClaimed(), GamePreferences.isMiniGameClaimed(), GamePreferences.isSessionClaimed(),
                GamePreferences.isAdClaimed(), GamePreferences.isDailyClaimed(), GamePreferences.isCollectionClaimed(),
                GamePreferences.isVideoClaimed(), GamePreferences.isSpinClaimed(), GamePreferences.isShareClaimed(),
                GamePreferences.isDiamondClaimed()};
    }

    /**
     * Sets the flag that achievementClaimed reads at the same index; an index outside 0 to 18 sets
     * nothing.
     */
    static void setAchievementClaimed(int i) {
        switch (i) {
            case 0: GamePreferences.setWinClaimed(true); break;
            case 1: GamePreferences.setStreakClaimed(true); break;
            case 2: GamePreferences.setChallengeClaimed(true); break;
            case 3: GamePreferences.setRankClaimed(true); break;
            case 4: GamePreferences.setTeamClaimed(true); break;
            case 5: GamePreferences.setPlayClaimed(true); break;
            case 6: GamePreferences.setJackpotClaimed(true); break;
            case 7: GamePreferences.setMeldClaimed(true); break;
            case 8: GamePreferences.setCanastaClaimed(true); break;
            case 9: GamePreferences.setPileClaimed(true); break;
            case 10: GamePreferences.setMiniGameClaimed(true); break;
            case 11: GamePreferences.setSessionClaimed(true); break;
            case 12: GamePreferences.setAdClaimed(true); break;
            case 13: GamePreferences.setDailyClaimed(true); break;
            case 14: GamePreferences.setCollectionClaimed(true); break;
            case 15: GamePreferences.setVideoClaimed(true); break;
            case 16: GamePreferences.setSpinClaimed(true); break;
            case 17: GamePreferences.setShareClaimed(true); break;
            case 18: GamePreferences.setDiamondClaimed(true); break;
        }
    }

    /** Quest goals in HomeScreen.updateBadges order (index i is dq_txt_(i+1)). */
    static int[] questGoals() {
        return new int[]{HomeScreen.maxLevelGoal, HomeScreen.openCountGoal, HomeScreen.roundCountGoal, HomeScreen.tableCountGoal,
                HomeScreen.drawLevelGoal, HomeScreen.betLevelGoal, HomeScreen.drawUnlockLevelGoal, HomeScreen.goLevelGoal};
    }

    /**
     * Index i must match questGoals; these eight values drive both the quest rows and questsDone.
     */
    static int[] questProgress() {
        return new int[]{GamePreferences.getPartnerProgress(), GamePreferences.getRoundProgress(), GamePreferences.getBonusProgress(),
                GamePreferences.getDiscardProgress(), GamePreferences.getGoOutProgress(), GamePreferences.getScratchProgress(),
                GamePreferences.getGiftProgress(), GamePreferences.getJokerProgress()};
    }

    static boolean[] questClaimed() {
        return new boolean[]{GamePreferences.isPartnerClaimed(), GamePreferences.isRoundClaimed(), GamePreferences.isBonusClaimed(),
                GamePreferences.isDiscardClaimed(), GamePreferences.isGoOutClaimed(), GamePreferences.isScratchClaimed(),
                GamePreferences.isGiftClaimed(), GamePreferences.isJokerClaimed()};
    }

    /**
     * An index outside 0 to 7 sets nothing; the all-quests bonus keeps its own flag, set in claim.
     */
    static void setQuestClaimed(int i) {
        switch (i) {
            case 0: GamePreferences.setPartnerClaimed(true); break;
            case 1: GamePreferences.setRoundClaimed(true); break;
            case 2: GamePreferences.setBonusClaimed(true); break;
            case 3: GamePreferences.setDiscardClaimed(true); break;
            case 4: GamePreferences.setGoOutClaimed(true); break;
            case 5: GamePreferences.setScratchClaimed(true); break;
            case 6: GamePreferences.setGiftClaimed(true); break;
            case 7: GamePreferences.setJokerClaimed(true); break;
        }
    }

    /** Number of quests at their goal; the all-quests bonus needs all of them. */
    static int questsDone() {
        // Counts quests whose progress equals their goal; for goals {3, 5} and progress {3, 5} the
        // count is 2.
        int[] goals = questGoals(), progress = questProgress();
        int done = 0;
        for (int i = 0; i < goals.length; i++) {
            if (progress[i] == goals[i]) {
                done++;
            }
        }
        return done;
    }

    /**
     * Claims entry i of the shown list when it is completed and not claimed yet: credits its
     * reward and sets its claimed flag. Returns whether it was claimed.
     */
    static boolean claim(boolean achievements, int i) {
        // Every branch checks completion and the claimed flag before crediting, so a second tap on
        // the same row returns false and adds no coins.
        if (achievements) {
            if (achievementProgress()[i] != achievementGoals()[i] || achievementClaimed()[i]) {
                return false;
            }
            setAchievementClaimed(i);
            GamePreferences.setCoins(GamePreferences.getCoins() + ACHIEVEMENT_REWARD);
        } else if (i == questGoals().length) {
            // The bonus needs questsDone to reach the quest count, 8 of 8, and its own flag still
            // clear.
            if (questsDone() != questGoals().length || GamePreferences.isAllQuestsClaimed()) {
                return false;
            }
            GamePreferences.setAllQuestsClaimed(true);
            GamePreferences.setCoins(GamePreferences.getCoins() + ALL_QUESTS_REWARD);
        } else {
            if (questProgress()[i] != questGoals()[i] || questClaimed()[i]) {
                return false;
            }
            setQuestClaimed(i);
            GamePreferences.setCoins(GamePreferences.getCoins() + QUEST_REWARD);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved process id that is set and differs from this process's id makes the screen
        // finish all activities of the task and start Splash instead; 0 means no id is saved.
        if (GamePreferences.getProcessId() != 0 && GamePreferences.getProcessId() != Process.myPid()) {
            finishAffinity();
            startActivity(new Intent(getApplicationContext(), Splash.class));
            return;
        }
        setContentView(R.layout.layout_achivement);
        // Defaults to achievements when the extra is absent; the tab is checked before its
        // listener is set, so this first check plays no sound and does not touch the adapter,
        // still null here.
        showAchievements = getIntent().getBooleanExtra("isAchievements", true);
        ((RadioGroup) findViewById(R.id.rg_tabs)).check(showAchievements ? R.id.rb_achievements : R.id.rb_quests);
        ((RadioGroup) findViewById(R.id.rg_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundManager.getInstance(AchivementClass.this).playSound(SoundManager.buttonClickSoundId);
                showAchievements = checkedId == R.id.rb_achievements;
                // getCount also reads showAchievements, so the row count switches together with
                // the rows.
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new EntryAdapter();
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        findViewById(R.id.btnClose).setOnClickListener(this);
        // The balance is shown once here and again after each successful claim.
        showBalance();
    }

    private void showBalance() {
        ((TextView) findViewById(R.id.txt_c)).setText(AppUtils.formatCompact(true, GamePreferences.getCoins()));
        ((TextView) findViewById(R.id.txt_d)).setText(AppUtils.formatCompact(true, GamePreferences.getDiamondCount()));
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are dropped without sound or action.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
        if (v.getId() == R.id.btnClose) {
            finish();
            overridePendingTransition(0, R.anim.intoright);
        } else if (v.getTag() instanceof Integer && claim(showAchievements, (Integer) v.getTag())) {
            SoundManager.getInstance(this).playSound(SoundManager.coinSoundId);
            showBalance();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, not only once, so these system UI flags are set again
            // whenever the window returns to the front.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /** Rows of the shown tab; the quest tab ends with the all-quests bonus. */
    class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The quest tab has one row more than there are quests: 8 quests give 9 rows, the last
            // being the bonus.
            return showAchievements ? achievementGoals().length : questGoals().length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; its title, bar, reward, tag, listener and button look are
            // all set below, so nothing from its earlier position stays.
            View row = convertView != null ? convertView : LayoutInflater.from(AchivementClass.this).inflate(R.layout.item_achivement, parent, false);
            String title;
            int goal, progress, reward;
            boolean claimed;
            if (showAchievements) {
                // Looks the title up by name, so position 0 shows ac_txt_1 and position 18 shows
                // ac_txt_19.
                title = getString(getResources().getIdentifier("ac_txt_" + (position + 1), "string", getPackageName()));
                goal = achievementGoals()[position];
                progress = achievementProgress()[position];
                claimed = achievementClaimed()[position];
                reward = ACHIEVEMENT_REWARD;
            } else if (position == questGoals().length) {
                title = getString(R.string.mg_all_quests);
                // The bonus row's bar counts quests done against the number of quests, for example
                // 5 of 8.
                goal = questGoals().length;
                progress = questsDone();
                claimed = GamePreferences.isAllQuestsClaimed();
                reward = ALL_QUESTS_REWARD;
            } else {
                title = getString(getResources().getIdentifier("dq_txt_" + (position + 1), "string", getPackageName()));
                goal = questGoals()[position];
                progress = questProgress()[position];
                claimed = questClaimed()[position];
                reward = QUEST_REWARD;
            }
            ((TextView) row.findViewById(R.id.tv_ach_title)).setText(title);
            ((TextView) row.findViewById(R.id.tv_ach_progress)).setText(getString(R.string.mg_progress, progress, goal));
            ((ProgressBar) row.findViewById(R.id.pb_ach)).setMax(goal);
            ((ProgressBar) row.findViewById(R.id.pb_ach)).setProgress(progress);
            ((TextView) row.findViewById(R.id.tv_ach_reward)).setText(AppUtils.formatCompact(false, reward));
            // The tag ties the button to this row's position for onClick and is set on every bind,
            // since rows are recycled across positions.
            TextView button = row.findViewById(R.id.btn_claim);
            button.setTag(position);
            button.setOnClickListener(AchivementClass.this);
            // Claimed is checked first, so a claimed row shows Claimed even though its progress
            // still equals its goal.
            if (claimed) {
                button.setText(R.string.txt_Claimed);
                button.setBackgroundResource(R.drawable.mg_btn_blue);
            } else if (progress == goal) {
                button.setText(R.string.txt_Claim);
                button.setBackgroundResource(R.drawable.mg_btn_green);
            } else {
                button.setText(R.string.mg_in_progress);
                button.setBackgroundResource(R.drawable.mg_counter);
            }
            return row;
        }
    }
}
