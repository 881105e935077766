/*
 * Keeps the game's settings, progress counters, reward flags and saved lists in the application's
 * default SharedPreferences, and exposes them through static getters and setters. onCreate fills
 * the static preferences and editor fields, so every static method depends on the application
 * having been created first. Each setter puts its value through the one shared editor and commits
 * at once, so the write is finished when the call returns. The update…Progress methods and
 * addToCollection store a counter or list bounded by a HomeScreen goal and set the matching
 * Completed flag on the call that reaches it. saveStringList, saveCardList and their load
 * counterparts store a list as a size entry plus one numbered entry per element.
 */
package utility;

import CyreNo.AdsManager;
import CyreNo.AppOpenManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.dorlario.canasta.HomeScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Application class that also gives static access to the shared preferences.
 *
 * Each goal has a progress counter and two flags. An update method stores the
 * progress (never above the goal) and returns true once the goal is reached
 * while neither flag is set yet. The Claimed flag is the reward taken, the
 * Completed flag the goal shown as reached. Achievements 1-19 (ac_txt_N) are
 * Win, Streak, Challenge, Rank, Team, Play, Jackpot, Meld, Canasta, Pile,
 * MiniGame, Session, Ad, Daily, Collection, Video, Spin, Share, Diamond; daily
 * quests 1-8 (dq_txt_N) are Partner, Round, Bonus, Discard, GoOut, Scratch,
 * Gift, Joker, plus the counters Deuce ("Games Won") and Freeze. Goals are the
 * HomeScreen ...Goal fields, in the order HomeScreen.updateBadges lists them.
 */
public class GamePreferences extends MultiDexApplication {
    /**
     * Default SharedPreferences of the application, assigned in onCreate. Every getter reads
     * through this field, so a static call made before onCreate runs throws a
     * NullPointerException.
     */
    static SharedPreferences preferences;
    /**
     * One editor taken in onCreate and shared by all setters. Puts from different calls collect in
     * the same editor until the next commit, so a commit writes everything pending, not just the
     * caller's own values.
     */
    static SharedPreferences.Editor editor;
    /**
     * Set to the running application in onCreate and returned by getInstance; it stays null until
     * onCreate has run.
     */
    static GamePreferences instance;
    public AdsManager appOpenHelper;

    /**
     * Read together with isGoOutCompleted by updateGoOutProgress; while either flag is true,
     * reaching the GoOut goal again returns false.
     */
    public static boolean isGoOutClaimed() {
        return preferences.getBoolean(KeyConstants.goOutClaimedKey, false);
    }

    /**
     * updateCanastaProgress also sets this flag on the call that reaches the goal. Writing false
     * reopens the goal: the next update with exactly the goal value reports it again, provided the
     * Claimed flag is also false.
     */
    public static void setCanastaCompleted(boolean value) {
        editor.putBoolean(KeyConstants.canastaCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads 2 until setExtraJokerCount has written a value, unlike most int getters here, which
     * start at 0.
     */
    public static int getExtraJokerCount() {
        return preferences.getInt("ExtraJkr", 2);
    }

    /**
     * Same "save_Gamesaved" key that setGameSavedFlag writes; false until that setter stores true.
     */
    public static boolean isGameSaved() {
        return preferences.getBoolean("save_Gamesaved", false);
    }

    public static void setVideoClaimed(boolean value) {
        editor.putBoolean(KeyConstants.videoClaimedKey, value);
        editor.commit();
    }

    /**
     * Chaining commit onto putInt has the same effect as the two-step put and commit used by the
     * other setters.
     */
    public static void setTurnTimeout(int value) {
        editor.putInt(KeyConstants.turnTimeoutKey, value).commit();
    }

    public static boolean isGoOutCompleted() {
        return preferences.getBoolean(KeyConstants.goOutCompletedKey, false);
    }

    /**
     * Worked example with scoreValueGoal 5 and both flags false. A call with 5 stores 5, sets
     * Completed and returns true. A second call with 5 stores 5 again but returns false, because
     * Completed is now set. A call with 6 writes nothing and returns false, so 5 stays stored.
     */
    public static boolean updateJackpotProgress(int progress) {
        // Values below the goal are written without comparing them to the stored value, so the
        // counter can also move back, for example from 5 to 2.
        if (progress <= HomeScreen.scoreValueGoal) {
            editor.putInt(KeyConstants.jackpotProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        // Equality with the goal, not >=, decides the result. With goal 5, stepping from 4
        // straight to 6 stores nothing for the 6 and never reports the goal.
        if (progress == HomeScreen.scoreValueGoal && !isJackpotClaimed() && !isJackpotCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        // Setting Completed here is what makes later calls at the goal return false, so each goal
        // is reported once until a caller clears the flag.
        if (reached) {
            setJackpotCompleted(true);
        }
        return reached;
    }

    /**
     * Reads the "setFinalScoreExListView" key that setFinalScoreListView writes; 0 when nothing
     * has been stored.
     */
    public static int getFinalScoreListPosition() {
        return preferences.getInt("setFinalScoreExListView", 0);
    }

    public static boolean isScratchGameSaved() {
        return preferences.getBoolean("save_Gamesavedscratch", false);
    }

    public static void setVideoCompleted(boolean value) {
        editor.putBoolean(KeyConstants.videoCompletedKey, value);
        editor.commit();
    }

    /**
     * Stored as a long under totalTimeKey; getTotalTime reads it back with a default of 0.
     */
    public static void setTotalTime(long value) {
        editor.putLong(KeyConstants.totalTimeKey, value);
        editor.commit();
    }

    /**
     * Starts at 0. When written only through updatePileProgress, it stays within
     * 0..HomeScreen.pileCountGoal for non-negative input.
     */
    public static int getPileProgress() {
        return preferences.getInt(KeyConstants.pileProgressKey, 0);
    }

    public static void setJackpotClaimed(boolean value) {
        editor.putBoolean(KeyConstants.jackpotClaimedKey, value);
        editor.commit();
    }

    /**
     * Same tipKey that setShowTip writes; false until that setter stores true.
     */
    public static boolean isTipShown() {
        return preferences.getBoolean(KeyConstants.tipKey, false);
    }

    /**
     * Reads 10 until setSavedPosition has stored a value.
     */
    public static int getSavedPosition() {
        return preferences.getInt("savepos", 10);
    }

    /**
     * Bounded by HomeScreen.winCountGoal. Example with goal 3 and clear flags: calls with 1, 2 and
     * 3 each store their value, and only the call with 3 returns true and sets Completed.
     */
    public static boolean updateDiamondProgress(int progress) {
        if (progress <= HomeScreen.winCountGoal) {
            editor.putInt(KeyConstants.diamondProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.winCountGoal && !isDiamondClaimed() && !isDiamondCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setDiamondCompleted(true);
        }
        return reached;
    }

    /**
     * Writes the "setOntoCanstaExListView" key, which isCanstaListOnto reads with a default of
     * true, not false.
     */
    public static void setCanstaListOnto(boolean b) {
        editor.putBoolean("setOntoCanstaExListView", b);
        editor.commit();
    }

    public static boolean isPileClaimed() {
        return preferences.getBoolean(KeyConstants.pileClaimedKey, false);
    }

    public static void setJackpotCompleted(boolean value) {
        editor.putBoolean(KeyConstants.jackpotCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads any int key with a default of 0, so a key that was never written counts as 0.
     * refreshCollection reads the per-item counts through this method.
     */
    public static int getIntByKey(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.winLevelGoal when written through
     * updateMiniGameProgress.
     */
    public static int getMiniGameProgress() {
        return preferences.getInt(KeyConstants.miniGameProgressKey, 0);
    }

    public static void setDiamondClaimed(boolean value) {
        editor.putBoolean(KeyConstants.diamondClaimedKey, value);
        editor.commit();
    }

    /**
     * Stored under "pid"; getProcessId reads 0 until this has been called.
     */
    public static void setProcessId(int pid) {
        editor.putInt("pid", pid).commit();
    }

    public static boolean isPileCompleted() {
        return preferences.getBoolean(KeyConstants.pileCompletedKey, false);
    }

    /**
     * Uses screenScaleRaisedKey. setLevel sets it to true when the whole-number part of the level
     * grows, and nothing in this class sets it back to false except a call here with false.
     */
    public static void setLevelRaised(boolean value) {
        editor.putBoolean(KeyConstants.screenScaleRaisedKey, value);
        editor.commit();
    }

    public static long getHighScoreLimit() {
        // The high-score limit starts at 50000, the same default getCoins uses for the
        // stored score.
        return preferences.getLong(KeyConstants.highScoreKey, 50000L);
    }

    public static boolean isMiniGameClaimed() {
        return preferences.getBoolean(KeyConstants.miniGameClaimedKey, false);
    }

    public static void setDiamondCompleted(boolean value) {
        editor.putBoolean(KeyConstants.diamondCompletedKey, value);
        editor.commit();
    }

    /**
     * Same "setPileFrozeExListView" key that isPileFrozenListOn reads, with a default of false.
     */
    public static void setPileFrozenListView(boolean b) {
        editor.putBoolean("setPileFrozeExListView", b);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.extraBonusGoal when written through
     * updateFreezeProgress.
     */
    public static int getFreezeProgress() {
        return preferences.getInt(KeyConstants.freezeProgressKey, 0);
    }

    /**
     * The same pattern bounded by HomeScreen.drawLevelGoal. The flag checks below read Completed
     * before Claimed, which is the reverse of the other update methods; the result is the same,
     * since both flags must be false.
     */
    public static boolean updateGoOutProgress(int progress) {
        if (progress <= HomeScreen.drawLevelGoal) {
            editor.putInt(KeyConstants.goOutProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.drawLevelGoal && !isGoOutCompleted() && !isGoOutClaimed()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setGoOutCompleted(true);
        }
        return reached;
    }

    /**
     * Reads "getISminigamesSaved", the key that setMinigamesSavedFlag writes; false by default.
     */
    public static boolean isMinigamesSaved() {
        return preferences.getBoolean("getISminigamesSaved", false);
    }

    public static boolean isMiniGameCompleted() {
        return preferences.getBoolean(KeyConstants.miniGameCompletedKey, false);
    }

    /**
     * Bounded by HomeScreen.drawUnlockLevelGoal. Example with goal 1: the first call with 1
     * returns true. A later call with 0 stores 0, but Completed stays set, so reaching 1 again
     * returns false.
     */
    public static boolean updateGiftProgress(int progress) {
        if (progress <= HomeScreen.drawUnlockLevelGoal) {
            editor.putInt(KeyConstants.giftProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.drawUnlockLevelGoal && !isGiftClaimed() && !isGiftCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setGiftCompleted(true);
        }
        return reached;
    }

    /**
     * isSound reads this key with a default of true, so sound counts as on until false is stored
     * here.
     */
    public static void setSound(boolean isSound) {
        editor.putBoolean(KeyConstants.soundKey, isSound);
        editor.commit();
    }

    public static boolean isFreezeClaimed() {
        return preferences.getBoolean(KeyConstants.freezeClaimedKey, false);
    }

    public static void setGoOutClaimed(boolean value) {
        editor.putBoolean(KeyConstants.goOutClaimedKey, value);
        editor.commit();
    }

    /**
     * Returns null until onCreate has run. onCreate assigns the field before it builds
     * AppOpenManager, so the manager receives the live instance.
     */
    public static GamePreferences getInstance() {
        return instance;
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.betLevelGoal when written through
     * updateScratchProgress.
     */
    public static int getScratchProgress() {
        return preferences.getInt(KeyConstants.scratchProgressKey, 0);
    }

    public static void setGiftClaimed(boolean value) {
        editor.putBoolean(KeyConstants.giftClaimedKey, value);
        editor.commit();
    }

    /**
     * Writes under KeyConstants.energyKey, the same key getLastMonth reads.
     */
    public static void setLastMonth(int month) {
        editor.putInt(KeyConstants.energyKey, month);
        editor.commit();
    }

    public static boolean isFreezeCompleted() {
        return preferences.getBoolean(KeyConstants.freezeCompletedKey, false);
    }

    public static void setGoOutCompleted(boolean value) {
        editor.putBoolean(KeyConstants.goOutCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads "isMpTu", written by setMpTutorialShown; false until that setter stores true.
     */
    public static boolean isMpTutorialShown() {
        return preferences.getBoolean("isMpTu", false);
    }

    public static boolean isScratchClaimed() {
        return preferences.getBoolean(KeyConstants.scratchClaimedKey, false);
    }

    public static void setGiftCompleted(boolean value) {
        editor.putBoolean(KeyConstants.giftCompletedKey, value);
        editor.commit();
    }

    /**
     * getSpinCount reads this back with a default of 0.
     */
    public static void setSpinCount(int spinCount) {
        editor.putInt(KeyConstants.spinCountKey, spinCount);
        editor.commit();
    }

    // Number of entries stored in the comma separated collection list.
    public static int getCollectionCount() {
        // Needed because splitting an empty string yields one empty element, so without this check
        // an empty list would count as 1.
        if (preferences.getString(KeyConstants.collectionListKey, "").isEmpty()) {
            return 0;
        }
        // Trailing empty strings are dropped by split. Example: "a,b," splits to [a, b] and counts
        // 2, while a stored "a,,b," would count 3 because the inner empty entry is kept.
        return preferences.getString(KeyConstants.collectionListKey, "").split(",").length;
    }

    /**
     * Bounded by HomeScreen.pileCountGoal. Example with goal 4: progress 4 with clear flags
     * returns true once. If the caller then sets Claimed, later calls at 4 still store 4 but
     * return false.
     */
    public static boolean updatePileProgress(int progress) {
        if (progress <= HomeScreen.pileCountGoal) {
            editor.putInt(KeyConstants.pileProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.pileCountGoal && !isPileClaimed() && !isPileCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setPileCompleted(true);
        }
        return reached;
    }

    public static boolean isTutorialShown() {
        return preferences.getBoolean(KeyConstants.tutorialKey, false);
    }

    public static boolean isScratchCompleted() {
        return preferences.getBoolean(KeyConstants.scratchCompletedKey, false);
    }

    /**
     * Bounded by HomeScreen.maxLevelGoal. The result depends only on the argument and the two
     * flags, not on the counter stored before the call, so the caller has to pass the new total,
     * not an increment.
     */
    public static boolean updatePartnerProgress(int progress) {
        if (progress <= HomeScreen.maxLevelGoal) {
            editor.putInt(KeyConstants.partnerProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.maxLevelGoal && !isPartnerClaimed() && !isPartnerCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setPartnerCompleted(true);
        }
        return reached;
    }

    /**
     * A negative position such as -1 is ignored, and the earlier stored value stays.
     * getSpinnerDefault reads 1 until a position has been written.
     */
    public static void setSpinnerPosition(int pos) {
        if (pos < 0) {
            return;
        }
        editor.putInt("setSpinner", pos);
        editor.commit();
    }

    /**
     * Read with isCollectionCompleted by addToCollection; while either flag is true, filling the
     * collection to the goal returns false.
     */
    public static boolean isCollectionClaimed() {
        return preferences.getBoolean(KeyConstants.collectionClaimedKey, false);
    }

    public static void setPileClaimed(boolean value) {
        editor.putBoolean(KeyConstants.pileClaimedKey, value);
        editor.commit();
    }

    /**
     * Same helpShownKey that setHelpShown writes; false until that setter stores true.
     */
    public static boolean isHelpShown() {
        return preferences.getBoolean(KeyConstants.helpShownKey, false);
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.currentScoreGoal when written through
     * updateShareProgress.
     */
    public static int getShareProgress() {
        return preferences.getInt(KeyConstants.shareProgressKey, 0);
    }

    public static void setPartnerClaimed(boolean value) {
        editor.putBoolean(KeyConstants.partnerClaimedKey, value);
        editor.commit();
    }

    /**
     * getScoreValue reads this key with a default of 0. It is a separate key from the long score
     * that setCoins stores.
     */
    public static void setScoreValue(int value) {
        editor.putInt(KeyConstants.scoreValueKey, value);
        editor.commit();
    }

    public static boolean isCollectionCompleted() {
        return preferences.getBoolean(KeyConstants.collectionCompletedKey, false);
    }

    public static void setPileCompleted(boolean value) {
        editor.putBoolean(KeyConstants.pileCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads the "follwus" key that setFollowUsFlag writes; false by default.
     */
    public static boolean isFollowUsOn() {
        return preferences.getBoolean("follwus", false);
    }

    public static boolean isShareClaimed() {
        return preferences.getBoolean(KeyConstants.shareClaimedKey, false);
    }

    public static void setPartnerCompleted(boolean value) {
        editor.putBoolean(KeyConstants.partnerCompletedKey, value);
        editor.commit();
    }

    /**
     * Stored as a string; getOldVersionCode returns "" until this has been called.
     */
    public static void setOldVersionCode(String name) {
        editor.putString(KeyConstants.oldVersionCodeKey, name);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.openCountGoal when written through
     * updateRoundProgress.
     */
    public static int getRoundProgress() {
        return preferences.getInt(KeyConstants.roundProgressKey, 0);
    }

    /**
     * Bounded by HomeScreen.extraBonusGoal. With goal 2, the sequence 1, 2, 2 returns false, true,
     * false; the second 2 is blocked by the Completed flag set on the first.
     */
    public static boolean updateFreezeProgress(int progress) {
        if (progress <= HomeScreen.extraBonusGoal) {
            editor.putInt(KeyConstants.freezeProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.extraBonusGoal && !isFreezeClaimed() && !isFreezeCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setFreezeCompleted(true);
        }
        return reached;
    }

    /**
     * Reads "setIsscratched", written by setScratchFlag; false by default.
     */
    public static boolean isScratchedFlag() {
        return preferences.getBoolean("setIsscratched", false);
    }

    public static boolean isShareCompleted() {
        return preferences.getBoolean(KeyConstants.shareCompletedKey, false);
    }

    /**
     * Bounded by HomeScreen.roundCountLimitGoal. A negative argument passes the bound check and is
     * stored as is.
     */
    public static boolean updateChallengeProgress(int progress) {
        if (progress <= HomeScreen.roundCountLimitGoal) {
            editor.putInt(KeyConstants.challengeProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.roundCountLimitGoal && !isChallengeClaimed() && !isChallengeCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setChallengeCompleted(true);
        }
        return reached;
    }

    /**
     * Stored under KeyConstants.avatarNameKey, which getFreeCoinsTime reads back with a default of
     * "".
     */
    public static void setFreeCoinsTime(String name) {
        editor.putString(KeyConstants.avatarNameKey, name);
        editor.commit();
    }

    public static boolean isRoundClaimed() {
        return preferences.getBoolean(KeyConstants.roundClaimedKey, false);
    }

    public static void setFreezeClaimed(boolean value) {
        editor.putBoolean(KeyConstants.freezeClaimedKey, value);
        editor.commit();
    }

    /**
     * Reads "setJokerCanstaExListView", written by setJokerCanstaListOn; false by default.
     */
    public static boolean isJokerCanstaListOn() {
        return preferences.getBoolean("setJokerCanstaExListView", false);
    }

    /**
     * Same drawnKey that setDrawnOn writes; false until that setter stores true.
     */
    public static boolean isDrawnOn() {
        return preferences.getBoolean(KeyConstants.drawnKey, false);
    }

    public static void setChallengeClaimed(boolean value) {
        editor.putBoolean(KeyConstants.challengeClaimedKey, value);
        editor.commit();
    }

    /**
     * Both values go out in one commit, so the flag and the string are written together.
     */
    public static void setSelectedPlayerSound(String pos, boolean bool) {
        editor.putBoolean(KeyConstants.selectedPlayerFlagKey, bool);
        editor.putString(KeyConstants.avatarKey, pos);
        editor.commit();
    }

    public static boolean isRoundCompleted() {
        return preferences.getBoolean(KeyConstants.roundCompletedKey, false);
    }

    public static void setFreezeCompleted(boolean value) {
        editor.putBoolean(KeyConstants.freezeCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads 1.0 until setLevel has stored a value. setLevel compares the whole-number part of its
     * argument against this.
     */
    public static float getLevel() {
        return preferences.getFloat(KeyConstants.screenScaleKey, 1.0F);
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.shuffleCountGoal when written through
     * updateSpinProgress.
     */
    public static int getSpinProgress() {
        return preferences.getInt(KeyConstants.spinProgressKey, 0);
    }

    public static void setChallengeCompleted(boolean value) {
        editor.putBoolean(KeyConstants.challengeCompletedKey, value);
        editor.commit();
    }

    /**
     * Writes the same avatarKey as setSelectedPlayerSound, so it replaces that string but leaves
     * selectedPlayerFlagKey untouched.
     */
    public static void setSelectedPlayerEmail(String email) {
        editor.putString(KeyConstants.avatarKey, email);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.tableCountGoal when written through
     * updateDiscardProgress.
     */
    public static int getDiscardProgress() {
        return preferences.getInt(KeyConstants.discardProgressKey, 0);
    }

    // Rebuilds the collection list from the item keys whose stored count is above zero.
    public static boolean refreshCollection() {
        // Entries follow the order of ItemCatalog.itemImageNames. Only keys whose stored int is above
        // zero are kept, and keys never written read as 0.
        StringBuilder builder = new StringBuilder();
        boolean completed = false;
        int index = 0;
        int count = 0;
        // index walks the key array while count tracks how many keys have been kept so far; the
        // loop ends on whichever limit is reached first.
        while (true) {
            String[] keys = ItemCatalog.itemImageNames;
            // Stopping at the goal caps the rebuilt list at HomeScreen.selectedCardCountGoal entries.
            // Later qualifying keys are dropped.
            if (index >= keys.length || count >= HomeScreen.selectedCardCountGoal) {
                break;
            }
            // Example with keys a, b, c holding 1, 0 and 3 and a goal of 5: a and c are kept, the
            // builder holds "a,c," and count ends at 2.
            if (getIntByKey(keys[index]) > 0) {
                builder.append(keys[index]);
                builder.append(",");
                count++;
            }
            index++;
        }
        // The list is replaced, not merged. Entries added by addToCollection whose stored count is
        // 0 drop out, and with no qualifying key the empty string is stored, which
        // getCollectionCount reads as 0.
        editor.putString(KeyConstants.collectionListKey, builder.toString()).commit();
        // Returns true only when the cap was hit. Unlike addToCollection, it leaves the Collection
        // Completed flag untouched.
        return count >= HomeScreen.selectedCardCountGoal ? true : completed;
    }

    /**
     * Hints count as on until setShowHints stores false.
     */
    public static boolean isHintsOn() {
        return preferences.getBoolean(KeyConstants.hintsKey, true);
    }

    public static boolean isSpinClaimed() {
        return preferences.getBoolean(KeyConstants.spinClaimedKey, false);
    }

    /**
     * getLastAdTime returns 0 until this has been called, so a time difference computed against it
     * is the full current time on first use.
     */
    public static void setLastAdTime(long curTime) {
        editor.putLong(KeyConstants.lastAdTimeKey, curTime);
        editor.commit();
    }

    /**
     * Once stored, this replaces the guest-plus-model default that getDeviceKey builds.
     */
    public static void setDeviceKey(String name) {
        editor.putString(KeyConstants.deviceKey, name);
        editor.commit();
    }

    public static boolean isDiscardClaimed() {
        return preferences.getBoolean(KeyConstants.discardClaimedKey, false);
    }

    /**
     * Membership is tested on the split list, so "b" matches "a,b," but "a" does not match "ab,".
     * Adding an item that is already present returns false and writes nothing.
     */
    public static boolean addToCollection(String item) {
        boolean contains = Arrays.asList(preferences.getString(KeyConstants.collectionListKey, "").split(",")).contains(item);
        boolean reached = false;
        if (contains) {
            return false;
        }
        // count comes from a second read of the same string; newCount is what the list would hold
        // after appending.
        int count = getCollectionCount();
        String list = preferences.getString(KeyConstants.collectionListKey, "").concat(item + ",");
        int newCount = count + 1;
        // Past the goal the item is not written. With goal 3 and "a,b,c," stored, adding "d"
        // leaves the list unchanged and returns false.
        if (newCount <= HomeScreen.selectedCardCountGoal) {
            editor.putString(KeyConstants.collectionListKey, list);
            editor.commit();
        }
        // Only the addition that brings the list to exactly the goal can return true, for example
        // the third distinct item with goal 3, and only while neither Collection flag is set.
        if (newCount == HomeScreen.selectedCardCountGoal && !isCollectionClaimed() && !isCollectionCompleted()) {
            reached = true;
        }
        if (reached) {
            setCollectionCompleted(true);
        }
        return reached;
    }

    /**
     * The win sound counts as on until setWinSoundOn stores false.
     */
    public static boolean isWinSound() {
        return preferences.getBoolean(KeyConstants.winSoundKey, true);
    }

    public static boolean isSpinCompleted() {
        return preferences.getBoolean(KeyConstants.spinCompletedKey, false);
    }

    /**
     * Layout: prefKey_size holds the count and prefKey_0, prefKey_1 and so on hold the elements.
     * Saving a shorter list leaves the higher numbered entries in storage, but loadStringList
     * stops at the new size, so it does not read them.
     */
    public static boolean saveStringList(ArrayList<String> arrList, String prefKey) {
        editor.putInt(prefKey + "_size", arrList.size());
        for (int i = 0; i < arrList.size(); i++) {
            editor.putString(prefKey + "_" + i, arrList.get(i));
        }
        // The size and every element go out in one commit, and the commit's success value is
        // returned.
        return editor.commit();
    }

    public static void setLeaderboardFlag(boolean b) {
        editor.putBoolean(KeyConstants.leaderboardKey, b);
        editor.commit();
    }

    public static boolean isDiscardCompleted() {
        return preferences.getBoolean(KeyConstants.discardCompletedKey, false);
    }

    public static void setCollectionClaimed(boolean value) {
        editor.putBoolean(KeyConstants.collectionClaimedKey, value);
        editor.commit();
    }

    /**
     * Stored under coinCountKey, starting at 0; setFreeCoinsClaimed overwrites it.
     */
    public static int getFreeCoinsClaimed() {
        return preferences.getInt(KeyConstants.coinCountKey, 0);
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.coinLimitGoal when written through
     * updateTeamProgress.
     */
    public static int getTeamProgress() {
        return preferences.getInt(KeyConstants.teamProgressKey, 0);
    }

    public static boolean saveCardList(ArrayList<Card> arrList, String prefKey) {
        // Same key layout as saveStringList. Each card is stored as the string from toString.
        editor.putInt(prefKey + "_size", arrList.size());
        for (int i = 0; i < arrList.size(); i++) {
            editor.putString(prefKey + "_" + i, arrList.get(i).toString());
        }
        return editor.commit();
    }

    /**
     * getScaleFactor returns AppUtils.ratioMid until a factor has been stored here.
     */
    public static void setScaleFactor(float factor) {
        editor.putFloat(KeyConstants.scaleFactorKey, factor);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.roundCountGoal when written through
     * updateBonusProgress.
     */
    public static int getBonusProgress() {
        return preferences.getInt(KeyConstants.bonusProgressKey, 0);
    }

    public static void setCollectionCompleted(boolean value) {
        editor.putBoolean(KeyConstants.collectionCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads 0 until setGems has stored a count.
     */
    public static int getGems() {
        return preferences.getInt(KeyConstants.gemsKey, 0);
    }

    public static boolean isTeamClaimed() {
        return preferences.getBoolean(KeyConstants.teamClaimedKey, false);
    }

    /**
     * Same "save_Gamesaved" key that isGameSaved reads.
     */
    public static void setGameSavedFlag(boolean bool) {
        editor.putBoolean("save_Gamesaved", bool);
        editor.commit();
    }

    public static void setMuteMode(boolean isMute) {
        editor.putBoolean(KeyConstants.muteKey, isMute);
        editor.commit();
    }

    public static boolean isBonusClaimed() {
        return preferences.getBoolean(KeyConstants.bonusClaimedKey, false);
    }

    /**
     * Bounded by HomeScreen.openCountGoal. With goal 10, calling with 10 twice in a row returns
     * true and then false, and the stored counter reads 10 after both.
     */
    public static boolean updateRoundProgress(int progress) {
        if (progress <= HomeScreen.openCountGoal) {
            editor.putInt(KeyConstants.roundProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.openCountGoal && !isRoundClaimed() && !isRoundCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setRoundCompleted(true);
        }
        return reached;
    }

    /**
     * Reads 0 until setTurnTimeout has written a value.
     */
    public static int getTurnTimeout() {
        return preferences.getInt(KeyConstants.turnTimeoutKey, 0);
    }

    public static boolean isTeamCompleted() {
        return preferences.getBoolean(KeyConstants.teamCompletedKey, false);
    }

    /**
     * Same "save_Gamesavedscratch" key that isScratchGameSaved reads.
     */
    public static void setScratchSavedFlag(boolean bool) {
        editor.putBoolean("save_Gamesavedscratch", bool);
        editor.commit();
    }

    /**
     * Writes "UpdateTo1_2", which isUpdatedTo12 reads with a default of false.
     */
    public static void setUpdatedTo12(boolean b) {
        editor.putBoolean("UpdateTo1_2", b);
        editor.commit();
    }

    public static boolean isBonusCompleted() {
        return preferences.getBoolean(KeyConstants.bonusCompletedKey, false);
    }

    public static void setRoundClaimed(boolean value) {
        editor.putBoolean(KeyConstants.roundClaimedKey, value);
        editor.commit();
    }

    /**
     * Reads 0 until setTotalTime has stored a value.
     */
    public static long getTotalTime() {
        return preferences.getLong(KeyConstants.totalTimeKey, 0L);
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.spinCountGoal when written through
     * updateVideoProgress.
     */
    public static int getVideoProgress() {
        return preferences.getInt(KeyConstants.videoProgressKey, 0);
    }

    public static void setSavedPosition(int seekval) {
        editor.putInt("savepos", seekval);
        editor.commit();
    }

    /**
     * Stored under "VCODE"; getVersionCode returns 1 until this has been called.
     */
    public static void setVersionCode(int seekval) {
        editor.putInt("VCODE", seekval);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.levelScoreGoal when written through
     * updateMeldProgress.
     */
    public static int getMeldProgress() {
        return preferences.getInt(KeyConstants.meldProgressKey, 0);
    }

    public static void setRoundCompleted(boolean value) {
        editor.putBoolean(KeyConstants.roundCompletedKey, value);
        editor.commit();
    }

    /**
     * Unlike the other list-view flags here, this one reads true when nothing has been stored.
     */
    public static boolean isCanstaListOnto() {
        return preferences.getBoolean("setOntoCanstaExListView", true);
    }

    public static boolean isVideoClaimed() {
        return preferences.getBoolean(KeyConstants.videoClaimedKey, false);
    }

    /**
     * getLevelCount reads this back with a default of 0.
     */
    public static void setLevelCount(int levelCount) {
        editor.putInt(KeyConstants.levelCountKey, levelCount);
        editor.commit();
    }

    public static void setFrameCount(int frameCount) {
        editor.putInt(KeyConstants.frameCountKey, frameCount);
        editor.commit();
    }

    public static boolean isMeldClaimed() {
        return preferences.getBoolean(KeyConstants.meldClaimedKey, false);
    }

    /**
     * Bounded by HomeScreen.tableCountGoal. If the caller skips the exact goal value, the counter
     * stays at the last value at or below the goal and nothing is reported.
     */
    public static boolean updateDiscardProgress(int progress) {
        if (progress <= HomeScreen.tableCountGoal) {
            editor.putInt(KeyConstants.discardProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.tableCountGoal && !isDiscardClaimed() && !isDiscardCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setDiscardCompleted(true);
        }
        return reached;
    }

    /**
     * Reads the "pid" key that setProcessId writes; 0 when unset.
     */
    public static int getProcessId() {
        return preferences.getInt("pid", 0);
    }

    public static boolean isVideoCompleted() {
        return preferences.getBoolean(KeyConstants.videoCompletedKey, false);
    }

    public static void setRoundCount(int roundCount) {
        editor.putInt(KeyConstants.roundCountKey, roundCount);
        editor.commit();
    }

    /**
     * getLastDayOfYear reads this key, falling back to today's day of the year until a day has
     * been stored.
     */
    public static void setLastDayOfYear(int day) {
        editor.putInt(KeyConstants.lastDayOfYearKey, day);
        editor.commit();
    }

    public static boolean isMeldCompleted() {
        return preferences.getBoolean(KeyConstants.meldCompletedKey, false);
    }

    public static void setDiscardClaimed(boolean value) {
        editor.putBoolean(KeyConstants.discardClaimedKey, value);
        editor.commit();
    }

    public static boolean isPileFrozenListOn() {
        return preferences.getBoolean("setPileFrozeExListView", false);
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.winCountGoal when written through
     * updateDiamondProgress.
     */
    public static int getDiamondProgress() {
        return preferences.getInt(KeyConstants.diamondProgressKey, 0);
    }

    public static void setBetAmount(int betAmount) {
        editor.putInt(KeyConstants.betAmountKey, betAmount);
        editor.commit();
    }

    public static void setFreeSpinOnFlag(boolean b) {
        editor.putBoolean(KeyConstants.freeSpinKey, b);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.tableLevelGoal when written through
     * updateWinProgress.
     */
    public static int getWinProgress() {
        return preferences.getInt(KeyConstants.winProgressKey, 0);
    }

    public static void setDiscardCompleted(boolean value) {
        editor.putBoolean(KeyConstants.discardCompletedKey, value);
        editor.commit();
    }

    /**
     * Sound counts as on until setSound stores false.
     */
    public static boolean isSound() {
        return preferences.getBoolean(KeyConstants.soundKey, true);
    }

    public static boolean isDiamondClaimed() {
        return preferences.getBoolean(KeyConstants.diamondClaimedKey, false);
    }

    public static void setLevelScore(int value) {
        editor.putInt(KeyConstants.levelScoreKey, value);
        editor.commit();
    }

    public static void setNotificationsOn(boolean b) {
        editor.putBoolean(KeyConstants.notificationsKey, b);
        editor.commit();
    }

    public static boolean isWinClaimed() {
        return preferences.getBoolean(KeyConstants.winClaimedKey, false);
    }

    /**
     * Bounded by HomeScreen.roundCountGoal. The Completed flag is written only on the call that
     * returns true, so callers need not set it themselves.
     */
    public static boolean updateBonusProgress(int progress) {
        if (progress <= HomeScreen.roundCountGoal) {
            editor.putInt(KeyConstants.bonusProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.roundCountGoal && !isBonusClaimed() && !isBonusCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setBonusCompleted(true);
        }
        return reached;
    }

    /**
     * Reads KeyConstants.energyKey, the key setLastMonth writes, with a default of 0.
     */
    public static int getLastMonth() {
        return preferences.getInt(KeyConstants.energyKey, 0);
    }

    public static boolean isDiamondCompleted() {
        return preferences.getBoolean(KeyConstants.diamondCompletedKey, false);
    }

    /**
     * Pairs with isBooleanByKey, which reads any key with a default of false.
     */
    public static void setBooleanByKey(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setRatingOn(boolean b) {
        editor.putBoolean(KeyConstants.ratingKey, b);
        editor.commit();
    }

    public static boolean isWinCompleted() {
        return preferences.getBoolean(KeyConstants.winCompletedKey, false);
    }

    public static void setBonusClaimed(boolean value) {
        editor.putBoolean(KeyConstants.bonusClaimedKey, value);
        editor.commit();
    }

    /**
     * Reads 0 until setSpinCount has stored a value.
     */
    public static int getSpinCount() {
        return preferences.getInt(KeyConstants.spinCountKey, 0);
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.drawUnlockLevelGoal when written through
     * updateGiftProgress.
     */
    public static int getGiftProgress() {
        return preferences.getInt(KeyConstants.giftProgressKey, 0);
    }

    public static void setLastPlayedTime(long value) {
        editor.putLong(KeyConstants.lastPlayedTimeKey, value);
        editor.commit();
    }

    public static void setAutoSortEnabled(boolean b) {
        editor.putBoolean(KeyConstants.autoSortKey, b);
        editor.commit();
    }

    /**
     * Reads 1 when unset, not 0, so the Ad counter starts one step in.
     */
    public static int getAdProgress() {
        return preferences.getInt(KeyConstants.adProgressKey, 1);
    }

    public static int getRankProgress() {
        return preferences.getInt(KeyConstants.rankProgressKey, 0);
    }

    public static void setBonusCompleted(boolean value) {
        editor.putBoolean(KeyConstants.bonusCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads 1 until setSpinnerPosition has stored a non-negative position.
     */
    public static int getSpinnerDefault() {
        return preferences.getInt("setSpinner", 1);
    }

    public static boolean isGiftClaimed() {
        return preferences.getBoolean(KeyConstants.giftClaimedKey, false);
    }

    /**
     * getCanstaGoutListLevel reads this key back with a default of 0.
     */
    public static void setCanstaGoutListView(int value) {
        editor.putInt("setCanstaGoutExListView", value);
        editor.commit();
    }

    public static void setBoardCount(int boardCount) {
        editor.putInt(KeyConstants.boardCountKey, boardCount);
        editor.commit();
    }

    public static boolean isAdClaimed() {
        return preferences.getBoolean(KeyConstants.adClaimedKey, false);
    }

    public static boolean isRankClaimed() {
        return preferences.getBoolean(KeyConstants.rankClaimedKey, false);
    }

    /**
     * Bounded by HomeScreen.levelScoreGoal. If the goal is 0, the first call with 0 already
     * returns true while both flags are clear.
     */
    public static boolean updateMeldProgress(int progress) {
        if (progress <= HomeScreen.levelScoreGoal) {
            editor.putInt(KeyConstants.meldProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.levelScoreGoal && !isMeldClaimed() && !isMeldCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setMeldCompleted(true);
        }
        return reached;
    }

    public static int getScoreValue() {
        return preferences.getInt(KeyConstants.scoreValueKey, 0);
    }

    public static boolean isGiftCompleted() {
        return preferences.getBoolean(KeyConstants.giftCompletedKey, false);
    }

    public static void setCardBackground(int pos) {
        editor.putInt("cardbkg", pos);
        editor.commit();
    }

    public static void setOpenFlag(boolean b) {
        editor.putBoolean("set_open", b);
        editor.commit();
    }

    public static boolean isAdCompleted() {
        return preferences.getBoolean(KeyConstants.adCompletedKey, false);
    }

    public static boolean isRankCompleted() {
        return preferences.getBoolean(KeyConstants.rankCompletedKey, false);
    }

    public static void setMeldClaimed(boolean value) {
        editor.putBoolean(KeyConstants.meldClaimedKey, value);
        editor.commit();
    }

    /**
     * Returns "" until setOldVersionCode has stored a name.
     */
    public static String getOldVersionCode() {
        return preferences.getString(KeyConstants.oldVersionCodeKey, "");
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.maxLevelGoal when written through
     * updatePartnerProgress.
     */
    public static int getPartnerProgress() {
        return preferences.getInt(KeyConstants.partnerProgressKey, 0);
    }

    public static void setCardDealtListView(int value) {
        editor.putInt("setCardDealtExListView", value);
        editor.commit();
    }

    public static void setNewLevel(int seekval) {
        editor.putInt(KeyConstants.newLevelKey, seekval);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.goLevelGoal when written through
     * updateJokerProgress.
     */
    public static int getJokerProgress() {
        return preferences.getInt(KeyConstants.jokerProgressKey, 0);
    }

    public static int getPlayProgress() {
        return preferences.getInt(KeyConstants.playProgressKey, 0);
    }

    public static void setMeldCompleted(boolean value) {
        editor.putBoolean(KeyConstants.meldCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads KeyConstants.avatarNameKey, the key setFreeCoinsTime writes, with "" when unset.
     */
    public static String getFreeCoinsTime() {
        return preferences.getString(KeyConstants.avatarNameKey, "");
    }

    public static boolean isPartnerClaimed() {
        return preferences.getBoolean(KeyConstants.partnerClaimedKey, false);
    }

    public static void setCardDrawnListView(int value) {
        editor.putInt("setCardDrawnExListView", value);
        editor.commit();
    }

    public static void setBoostLevel(int boostLevel) {
        editor.putInt(KeyConstants.boostLevelKey, boostLevel);
        editor.commit();
    }

    public static boolean isJokerClaimed() {
        return preferences.getBoolean(KeyConstants.jokerClaimedKey, false);
    }

    public static boolean isPlayClaimed() {
        return preferences.getBoolean(KeyConstants.playClaimedKey, false);
    }

    /**
     * Unlike the other update methods, writes stop once the stored win progress equals the goal.
     */
    public static boolean updateWinProgress(int progress) {
        // Example with tableLevelGoal 10: after 10 is stored, a call with 3 writes nothing and the
        // counter keeps reading 10. Before that point, lower values are written normally.
        if (progress <= HomeScreen.tableLevelGoal && getWinProgress() != HomeScreen.tableLevelGoal) {
            editor.putInt(KeyConstants.winProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        // The result is still decided by the argument and the flags, not by the stored value, so a
        // call with 10 after the counter is already at 10 returns false only because Completed is
        // set.
        if (progress == HomeScreen.tableLevelGoal && !isWinClaimed() && !isWinCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setWinCompleted(true);
        }
        return reached;
    }

    /**
     * Returns KeyConstants.defaultAvatar until one of the two avatarKey setters has stored a
     * string.
     */
    public static String getSelectedPlayerSound() {
        return preferences.getString(KeyConstants.avatarKey, KeyConstants.defaultAvatar);
    }

    public static boolean isPartnerCompleted() {
        return preferences.getBoolean(KeyConstants.partnerCompletedKey, false);
    }

    // Stores the score (never below zero) and raises the high score when it is beaten.
    public static void setCoins(long points) {
        // The check uses the raw points before clamping. Example with a stored high score of
        // 50000: setCoins(60000) first raises the high score to 60000, then stores 60000 as the
        // score. setCoins(-5) leaves the high score alone and stores 0.
        if (points > getHighScoreLimit()) {
            setHighScoreAndNotify(points);
        }
        // Negative input is stored as 0, so getCoins never returns a value below 0 after a call
        // here.
        long stored = points < 0L ? 0L : points;
        editor.putLong(KeyConstants.scoreKey, stored);
        editor.commit();
    }

    public static void setPointsValue(int pointsValue) {
        editor.putInt(KeyConstants.pointsValueKey, pointsValue);
        editor.commit();
    }

    public static boolean isJokerCompleted() {
        return preferences.getBoolean(KeyConstants.jokerCompletedKey, false);
    }

    public static boolean isPlayCompleted() {
        return preferences.getBoolean(KeyConstants.playCompletedKey, false);
    }

    public static void setWinClaimed(boolean value) {
        editor.putBoolean(KeyConstants.winClaimedKey, value);
        editor.commit();
    }

    /**
     * The default is built on each call from KeyConstants.guestName and the device model, joined
     * by "_", until setDeviceKey stores a value.
     */
    public static String getDeviceKey() {
        return preferences.getString(KeyConstants.deviceKey, KeyConstants.guestName + "_" + Build.MODEL);
    }

    public static int getChallengeProgress() {
        return preferences.getInt(KeyConstants.challengeProgressKey, 0);
    }

    /**
     * Stored under "SCAV"; getScavValue returns "" until this has been called.
     */
    public static void setScavValue(String isScav) {
        editor.putString("SCAV", isScav);
        editor.commit();
    }

    /**
     * Stored under "setdimonds"; getDiamondCount reads 5 until this has been called.
     */
    public static void setDiamondCount(int diamonds) {
        editor.putInt("setdimonds", diamonds);
        editor.commit();
    }

    public static int getDeuceProgress() {
        return preferences.getInt(KeyConstants.deuceProgressKey, 0);
    }

    /**
     * Bounded by HomeScreen.roundLimitGoal. The stored counter reads 1 before any write, so a
     * first call with 2 is the second step.
     */
    public static boolean updateAdProgress(int progress) {
        if (progress <= HomeScreen.roundLimitGoal) {
            editor.putInt(KeyConstants.adProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.roundLimitGoal && !isAdClaimed() && !isAdCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setAdCompleted(true);
        }
        return reached;
    }

    public static void setWinCompleted(boolean value) {
        editor.putBoolean(KeyConstants.winCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads true until setLeaderboardFlag stores false.
     */
    public static boolean isLeaderboardOn() {
        return preferences.getBoolean(KeyConstants.leaderboardKey, true);
    }

    public static boolean isChallengeClaimed() {
        return preferences.getBoolean(KeyConstants.challengeClaimedKey, false);
    }

    public static void setExtraJokerCount(int seekval) {
        editor.putInt("ExtraJkr", seekval);
        editor.commit();
    }

    public static boolean isDeuceClaimed() {
        return preferences.getBoolean(KeyConstants.deuceClaimedKey, false);
    }

    public static void setAdClaimed(boolean value) {
        editor.putBoolean(KeyConstants.adClaimedKey, value);
        editor.commit();
    }

    /**
     * Bounded by HomeScreen.rankCountGoal. Claimed and Completed are both false when unset, so a
     * fresh install reports the goal the first time it is reached.
     */
    public static boolean updateRankProgress(int progress) {
        if (progress <= HomeScreen.rankCountGoal) {
            editor.putInt(KeyConstants.rankProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.rankCountGoal && !isRankClaimed() && !isRankCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setRankCompleted(true);
        }
        return reached;
    }

    /**
     * Falls back to AppUtils.ratioMid until setScaleFactor has stored a factor.
     */
    public static float getScaleFactor() {
        return preferences.getFloat(KeyConstants.scaleFactorKey, AppUtils.ratioMid);
    }

    public static boolean isChallengeCompleted() {
        return preferences.getBoolean(KeyConstants.challengeCompletedKey, false);
    }

    public static void setFinalScoreListView(int value) {
        editor.putInt("setFinalScoreExListView", value);
        editor.commit();
    }

    public static boolean isDeuceCompleted() {
        return preferences.getBoolean(KeyConstants.deuceCompletedKey, false);
    }

    public static void setAdCompleted(boolean value) {
        editor.putBoolean(KeyConstants.adCompletedKey, value);
        editor.commit();
    }

    public static void setRankClaimed(boolean value) {
        editor.putBoolean(KeyConstants.rankClaimedKey, value);
        editor.commit();
    }

    public static boolean isMuteMode() {
        return preferences.getBoolean(KeyConstants.muteKey, false);
    }

    public static long getLastAdTime() {
        return preferences.getLong(KeyConstants.lastAdTimeKey, 0L);
    }

    public static void setShowTip(boolean b) {
        editor.putBoolean(KeyConstants.tipKey, b);
        editor.commit();
    }

    /**
     * Reads 1 when unset, so the Session counter starts one step in.
     */
    public static int getSessionProgress() {
        return preferences.getInt(KeyConstants.sessionProgressKey, 1);
    }

    /**
     * Bounded by HomeScreen.goLevelGoal. The same call writes the counter and, when reached,
     * commits the Completed flag in a second commit.
     */
    public static boolean updateJokerProgress(int progress) {
        if (progress <= HomeScreen.goLevelGoal) {
            editor.putInt(KeyConstants.jokerProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.goLevelGoal && !isJokerClaimed() && !isJokerCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setJokerCompleted(true);
        }
        return reached;
    }

    public static void setRankCompleted(boolean value) {
        editor.putBoolean(KeyConstants.rankCompletedKey, value);
        editor.commit();
    }

    public static boolean isUpdatedTo12() {
        return preferences.getBoolean("UpdateTo1_2", false);
    }

    /**
     * Bounded by HomeScreen.winLevelGoal. A value above the goal is dropped, and the earlier
     * stored counter is kept.
     */
    public static boolean updateMiniGameProgress(int progress) {
        if (progress <= HomeScreen.winLevelGoal) {
            editor.putInt(KeyConstants.miniGameProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.winLevelGoal && !isMiniGameClaimed() && !isMiniGameCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setMiniGameCompleted(true);
        }
        return reached;
    }

    /**
     * Writes any int key; refreshCollection reads per-item counts back through getIntByKey.
     */
    public static void setIntByKey(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
        editor.apply();
    }

    public static boolean isSessionClaimed() {
        return preferences.getBoolean(KeyConstants.sessionClaimedKey, false);
    }

    public static void setJokerClaimed(boolean value) {
        editor.putBoolean(KeyConstants.jokerClaimedKey, value);
        editor.commit();
    }

    /**
     * Bounded by HomeScreen.quickLevelGoal. With goal 7: calls with 6, 7 and 8 return false, true
     * and false, and the counter ends at 7.
     */
    public static boolean updatePlayProgress(int progress) {
        if (progress <= HomeScreen.quickLevelGoal) {
            editor.putInt(KeyConstants.playProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.quickLevelGoal && !isPlayClaimed() && !isPlayCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setPlayCompleted(true);
        }
        return reached;
    }

    /**
     * Reads 1 until setVersionCode has stored a value.
     */
    public static int getVersionCode() {
        return preferences.getInt("VCODE", 1);
    }

    public static void setMiniGameClaimed(boolean value) {
        editor.putBoolean(KeyConstants.miniGameClaimedKey, value);
        editor.commit();
    }

    // Stores the new high score and tells the home screen to refresh it.
    public static void setHighScoreAndNotify(long score) {
        editor.putLong(KeyConstants.highScoreKey, score);
        editor.commit();
        // Without a home-screen handler the score is only stored. The message is sent after the
        // commit, so whatever handles it already reads the new high score.
        if (HomeScreen.handler != null) {
            Message msg = new Message();
            msg.what = 7;
            HomeScreen.handler.sendMessage(msg);
        }
    }

    public static boolean isSessionCompleted() {
        return preferences.getBoolean(KeyConstants.sessionCompletedKey, false);
    }

    public static void setJokerCompleted(boolean value) {
        editor.putBoolean(KeyConstants.jokerCompletedKey, value);
        editor.commit();
    }

    public static void setPlayClaimed(boolean value) {
        editor.putBoolean(KeyConstants.playClaimedKey, value);
        editor.commit();
    }

    /**
     * Reads 0 until setFrameCount has stored a count.
     */
    public static int getFrameCount() {
        return preferences.getInt(KeyConstants.frameCountKey, 0);
    }

    public static void setMiniGameCompleted(boolean value) {
        editor.putBoolean(KeyConstants.miniGameCompletedKey, value);
        editor.commit();
    }

    public static void setSessionTime(long time) {
        editor.putLong(KeyConstants.sessionTimeKey, time);
        editor.commit();
    }

    /**
     * Reads 1 when unset, like the Ad and Session counters.
     */
    public static int getDailyProgress() {
        return preferences.getInt(KeyConstants.dailyProgressKey, 1);
    }

    /**
     * Bounded by HomeScreen.extraQuestGoal. With goal 3, calls with 1, 2 and 3 store each value in
     * turn, and only the 3 returns true.
     */
    public static boolean updateDeuceProgress(int progress) {
        if (progress <= HomeScreen.extraQuestGoal) {
            editor.putInt(KeyConstants.deuceProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.extraQuestGoal && !isDeuceClaimed() && !isDeuceCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setDeuceCompleted(true);
        }
        return reached;
    }

    public static void setPlayCompleted(boolean value) {
        editor.putBoolean(KeyConstants.playCompletedKey, value);
        editor.commit();
    }

    // Defaults to the current day of the year.
    public static int getLastDayOfYear() {
        // The default is computed on every call, so until setLastDayOfYear has been called, this
        // equals today's day and a comparison with today finds no change.
        return preferences.getInt(KeyConstants.lastDayOfYearKey, Calendar.getInstance().get(6));
    }

    /**
     * Bounded by HomeScreen.betLevelGoal. Once Claimed is set, reaching the goal again returns
     * false even if Completed has been cleared.
     */
    public static boolean updateScratchProgress(int progress) {
        if (progress <= HomeScreen.betLevelGoal) {
            editor.putInt(KeyConstants.scratchProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.betLevelGoal && !isScratchClaimed() && !isScratchCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setScratchCompleted(true);
        }
        return reached;
    }

    public static void setCoinsTime(long coinsTime) {
        editor.putLong(KeyConstants.coinsTimeKey, coinsTime);
        editor.commit();
    }

    public static boolean isDailyClaimed() {
        return preferences.getBoolean(KeyConstants.dailyClaimedKey, false);
    }

    public static void setDeuceClaimed(boolean value) {
        editor.putBoolean(KeyConstants.deuceClaimedKey, value);
        editor.commit();
    }

    public static int getLevelCount() {
        return preferences.getInt(KeyConstants.levelCountKey, 0);
    }

    /**
     * Reads true until setFreeSpinOnFlag stores false.
     */
    public static boolean isFreeSpinOnFlag() {
        return preferences.getBoolean(KeyConstants.freeSpinKey, true);
    }

    public static void setScratchClaimed(boolean value) {
        editor.putBoolean(KeyConstants.scratchClaimedKey, value);
        editor.commit();
    }

    public static void setMpTutorialShown(boolean b) {
        editor.putBoolean("isMpTu", b);
        editor.commit();
    }

    public static boolean isDailyCompleted() {
        return preferences.getBoolean(KeyConstants.dailyCompletedKey, false);
    }

    public static void setDeuceCompleted(boolean value) {
        editor.putBoolean(KeyConstants.deuceCompletedKey, value);
        editor.commit();
    }

    public static int getRoundCount() {
        return preferences.getInt(KeyConstants.roundCountKey, 0);
    }

    /**
     * Notifications count as on until setNotificationsOn stores false.
     */
    public static boolean isNotificationsOn() {
        return preferences.getBoolean(KeyConstants.notificationsKey, true);
    }

    public static void setScratchCompleted(boolean value) {
        editor.putBoolean(KeyConstants.scratchCompletedKey, value);
        editor.commit();
    }

    public static void setExtraTurn(boolean b) {
        editor.putBoolean(KeyConstants.extraTurnKey, b);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.lastLevelGoal when written through
     * updateStreakProgress.
     */
    public static int getStreakProgress() {
        return preferences.getInt(KeyConstants.streakProgressKey, 0);
    }

    /**
     * Bounded by HomeScreen.levelCountGoal. The stored value starts at 1, so with a goal of 1 the
     * first call with 1 returns true.
     */
    public static boolean updateSessionProgress(int progress) {
        if (progress <= HomeScreen.levelCountGoal) {
            editor.putInt(KeyConstants.sessionProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.levelCountGoal && !isSessionClaimed() && !isSessionCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setSessionCompleted(true);
        }
        return reached;
    }

    public static int getBetAmount() {
        return preferences.getInt(KeyConstants.betAmountKey, 0);
    }

    /**
     * Reads true until setRatingOn stores false.
     */
    public static boolean isRatingOn() {
        return preferences.getBoolean(KeyConstants.ratingKey, true);
    }

    /**
     * Bounded by HomeScreen.currentScoreGoal. A value above the goal writes nothing, and the
     * return is false, because equality with the goal is required.
     */
    public static boolean updateShareProgress(int progress) {
        if (progress <= HomeScreen.currentScoreGoal) {
            editor.putInt(KeyConstants.shareProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.currentScoreGoal && !isShareClaimed() && !isShareCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setShareCompleted(true);
        }
        return reached;
    }

    public static void setTutorialShown(boolean isShown) {
        editor.putBoolean(KeyConstants.tutorialKey, isShown);
        editor.commit();
    }

    public static boolean isStreakClaimed() {
        return preferences.getBoolean(KeyConstants.streakClaimedKey, false);
    }

    public static void setSessionClaimed(boolean value) {
        editor.putBoolean(KeyConstants.sessionClaimedKey, value);
        editor.commit();
    }

    public static int getLevelScore() {
        return preferences.getInt(KeyConstants.levelScoreKey, 0);
    }

    public static boolean isAutoSortEnabled() {
        return preferences.getBoolean(KeyConstants.autoSortKey, false);
    }

    public static void setShareClaimed(boolean value) {
        editor.putBoolean(KeyConstants.shareClaimedKey, value);
        editor.commit();
    }

    public static void setHelpShown(boolean isShown) {
        editor.putBoolean(KeyConstants.helpShownKey, isShown);
        editor.commit();
    }

    public static boolean isStreakCompleted() {
        return preferences.getBoolean(KeyConstants.streakCompletedKey, false);
    }

    public static void setSessionCompleted(boolean value) {
        editor.putBoolean(KeyConstants.sessionCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads any key with a default of false, so a key that was never written counts as off.
     */
    public static boolean isBooleanByKey(String key) {
        return preferences.getBoolean(key, false);
    }

    public static int getBoardCount() {
        return preferences.getInt(KeyConstants.boardCountKey, 0);
    }

    public static void setShareCompleted(boolean value) {
        editor.putBoolean(KeyConstants.shareCompletedKey, value);
        editor.commit();
    }

    public static void setFollowUsFlag(boolean b) {
        editor.putBoolean("follwus", b);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.totalPointsGoal when written through
     * updateCanastaProgress.
     */
    public static int getCanastaProgress() {
        return preferences.getInt(KeyConstants.canastaProgressKey, 0);
    }

    /**
     * Bounded by HomeScreen.boostCountGoal. The counter reads 1 when unset, so reaching a goal of
     * 5 takes the calls with 2, 3, 4 and 5.
     */
    public static boolean updateDailyProgress(int progress) {
        if (progress <= HomeScreen.boostCountGoal) {
            editor.putInt(KeyConstants.dailyProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.boostCountGoal && !isDailyClaimed() && !isDailyCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setDailyCompleted(true);
        }
        return reached;
    }

    /**
     * Reads true until setSelectedPlayerSound stores false.
     */
    public static boolean isSelectedPlayerFlag() {
        return preferences.getBoolean(KeyConstants.selectedPlayerFlagKey, true);
    }

    /**
     * Reads true until setOpenFlag stores false.
     */
    public static boolean isOpenFlag() {
        return preferences.getBoolean("set_open", true);
    }

    public static void setDrawnOn(boolean b) {
        editor.putBoolean(KeyConstants.drawnKey, b);
        editor.commit();
    }

    public static void setScratchFlag(boolean b) {
        editor.putBoolean("setIsscratched", b);
        editor.commit();
    }

    public static boolean isCanastaClaimed() {
        return preferences.getBoolean(KeyConstants.canastaClaimedKey, false);
    }

    public static void setDailyClaimed(boolean value) {
        editor.putBoolean(KeyConstants.dailyClaimedKey, value);
        editor.commit();
    }

    public static long getLastPlayTime() {
        return preferences.getLong(KeyConstants.lastPlayedTimeKey, 0L);
    }

    public static int getNewLevel() {
        return preferences.getInt(KeyConstants.newLevelKey, 0);
    }

    /**
     * Bounded by HomeScreen.shuffleCountGoal. When the call reaches the goal, the counter and the
     * Completed flag are written in two separate commits.
     */
    public static boolean updateSpinProgress(int progress) {
        if (progress <= HomeScreen.shuffleCountGoal) {
            editor.putInt(KeyConstants.spinProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.shuffleCountGoal && !isSpinClaimed() && !isSpinCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setSpinCompleted(true);
        }
        return reached;
    }

    public static void setJokerCanstaListOn(boolean b) {
        editor.putBoolean("setJokerCanstaExListView", b);
        editor.commit();
    }

    public static boolean isCanastaCompleted() {
        return preferences.getBoolean(KeyConstants.canastaCompletedKey, false);
    }

    public static void setDailyCompleted(boolean value) {
        editor.putBoolean(KeyConstants.dailyCompletedKey, value);
        editor.commit();
    }

    /**
     * Reads "setCanstaGoutExListView", which setCanstaGoutListView writes; 0 when unset.
     */
    public static int getCanstaGoutListLevel() {
        return preferences.getInt("setCanstaGoutExListView", 0);
    }

    public static int getBoostLevel() {
        return preferences.getInt(KeyConstants.boostLevelKey, 0);
    }

    public static void setSpinClaimed(boolean value) {
        editor.putBoolean(KeyConstants.spinClaimedKey, value);
        editor.commit();
    }

    // Flags a raise when the whole-number part of the value grows.
    public static void setLevel(float factor) {
        // The current level is read before the new value is written, so the put must stay after
        // this check. Example: a stored 1.8 with new factor 2.1 compares 2 > 1 and flags a raise;
        // going from 2.1 to 2.9 compares 2 > 2 and flags nothing.
        if ((int) factor > (int) getLevel()) {
            setLevelRaised(true);
        }
        editor.putFloat(KeyConstants.screenScaleKey, factor);
        editor.commit();
    }

    /**
     * Starts at 0 and is bounded by HomeScreen.scoreValueGoal when written through
     * updateJackpotProgress.
     */
    public static int getJackpotProgress() {
        return preferences.getInt(KeyConstants.jackpotProgressKey, 0);
    }

    /**
     * Bounded by HomeScreen.lastLevelGoal. The caller passes the new total, and the stored counter
     * is replaced by it as long as it does not exceed the goal.
     */
    public static boolean updateStreakProgress(int progress) {
        if (progress <= HomeScreen.lastLevelGoal) {
            editor.putInt(KeyConstants.streakProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.lastLevelGoal && !isStreakClaimed() && !isStreakCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setStreakCompleted(true);
        }
        return reached;
    }

    public static int getCardBackground() {
        return preferences.getInt("cardbkg", 0);
    }

    public static int getPointsValue() {
        return preferences.getInt(KeyConstants.pointsValueKey, 0);
    }

    public static void setSpinCompleted(boolean value) {
        editor.putBoolean(KeyConstants.spinCompletedKey, value);
        editor.commit();
    }

    public static void setMinigamesSavedFlag(boolean bool) {
        editor.putBoolean("getISminigamesSaved", bool);
        editor.commit();
    }

    public static boolean isJackpotClaimed() {
        return preferences.getBoolean(KeyConstants.jackpotClaimedKey, false);
    }

    public static void setStreakClaimed(boolean value) {
        editor.putBoolean(KeyConstants.streakClaimedKey, value);
        editor.commit();
    }

    public static int getCardDealtListPosition() {
        return preferences.getInt("setCardDealtExListView", 0);
    }

    /**
     * Reads 5 until setDiamondCount has stored a value.
     */
    public static int getDiamondCount() {
        return preferences.getInt("setdimonds", 5);
    }

    /**
     * Bounded by HomeScreen.coinLimitGoal. Reaching the goal sets Completed; setting Claimed is
     * left to the caller.
     */
    public static boolean updateTeamProgress(int progress) {
        if (progress <= HomeScreen.coinLimitGoal) {
            editor.putInt(KeyConstants.teamProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.coinLimitGoal && !isTeamClaimed() && !isTeamCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setTeamCompleted(true);
        }
        return reached;
    }

    public static void setShowHints(boolean show) {
        editor.putBoolean(KeyConstants.hintsKey, show);
        editor.commit();
    }

    public static boolean isJackpotCompleted() {
        return preferences.getBoolean(KeyConstants.jackpotCompletedKey, false);
    }

    public static void setStreakCompleted(boolean value) {
        editor.putBoolean(KeyConstants.streakCompletedKey, value);
        editor.commit();
    }

    public static int getCardDrawnListPosition() {
        return preferences.getInt("setCardDrawnExListView", 0);
    }

    /**
     * Returns false when there is no active network, and also counts a network that is still
     * connecting as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE, so the cast to
        // ConnectivityManager matches the service returned.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void setTeamClaimed(boolean value) {
        editor.putBoolean(KeyConstants.teamClaimedKey, value);
        editor.commit();
    }

    public static void setWinSoundOn(boolean isWinSound) {
        editor.putBoolean(KeyConstants.winSoundKey, isWinSound);
        editor.commit();
    }

    public static boolean isLevelRaised() {
        return preferences.getBoolean(KeyConstants.screenScaleRaisedKey, false);
    }

    /**
     * Bounded by HomeScreen.totalPointsGoal. With goal 8: a call with 8 returns true, and after
     * setCanastaCompleted(false) a later call with 8 returns true again if Claimed is still false.
     */
    public static boolean updateCanastaProgress(int progress) {
        if (progress <= HomeScreen.totalPointsGoal) {
            editor.putInt(KeyConstants.canastaProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.totalPointsGoal && !isCanastaClaimed() && !isCanastaCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setCanastaCompleted(true);
        }
        return reached;
    }

    /**
     * Reads 50000 until setCoins has stored a score, the same number getHighScoreLimit starts
     * from.
     */
    public static long getCoins() {
        return preferences.getLong(KeyConstants.scoreKey, 50000L);
    }

    public static ArrayList<String> loadStringList(String prefKey) {
        // A missing size reads 0, so an unknown key gives an empty list.
        int size = preferences.getInt(prefKey + "_size", 0);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // An element whose key is missing comes back as null rather than being skipped, so the
            // list length always matches the stored size.
            list.add(preferences.getString(prefKey + "_" + i, null));
        }
        return list;
    }

    public static void setTeamCompleted(boolean value) {
        editor.putBoolean(KeyConstants.teamCompletedKey, value);
        editor.commit();
    }

    public static void setFreeCoinsClaimed(int count) {
        editor.putInt(KeyConstants.coinCountKey, count);
        editor.commit();
    }

    public static int getGoOutProgress() {
        return preferences.getInt(KeyConstants.goOutProgressKey, 0);
    }

    public static void setCanastaClaimed(boolean value) {
        editor.putBoolean(KeyConstants.canastaClaimedKey, value);
        editor.commit();
    }

    public static String getScavValue() {
        return preferences.getString("SCAV", "");
    }

    /**
     * Reads the layout written by saveCardList. Each element becomes a new Card built with the
     * given context and filled by parseString from its stored string.
     */
    public static ArrayList<Card> loadCardList(String prefKey, Context context) {
        int size = preferences.getInt(prefKey + "_size", 0);
        ArrayList<String> params = new ArrayList<>();
        ArrayList<Card> cards = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // A missing element is read as "" and still handed to parseString, so the result keeps
            // one card per counted position.
            params.add(preferences.getString(prefKey + "_" + i, ""));
            Card card = new Card(context);
            card.parseString(params.get(i));
            cards.add(card);
        }
        return cards;
    }

    /**
     * Bounded by HomeScreen.spinCountGoal. Calls with values below the goal return false and only
     * move the stored counter.
     */
    public static boolean updateVideoProgress(int progress) {
        if (progress <= HomeScreen.spinCountGoal) {
            editor.putInt(KeyConstants.videoProgressKey, progress);
            editor.commit();
        }
        boolean reached;
        if (progress == HomeScreen.spinCountGoal && !isVideoClaimed() && !isVideoCompleted()) {
            reached = true;
        } else {
            reached = false;
        }
        if (reached) {
            setVideoCompleted(true);
        }
        return reached;
    }

    /**
     * getGems reads this back with a default of 0.
     */
    public static void setGems(int gems) {
        editor.putInt(KeyConstants.gemsKey, gems);
        editor.commit();
    }

    public static long getCoinsTime() {
        return preferences.getLong(KeyConstants.coinsTimeKey, 0L);
    }

    /**
     * Replaces the whole collection list (the "item," form addToCollection writes). Used by the
     * backup restore, which holds the list as one string.
     */
    public static void addSelectedCard(String list) {
        // No de-duplication or cap is applied here, unlike in addToCollection, so
        // getCollectionCount counts whatever string is given.
        editor.putString(KeyConstants.collectionListKey, list);
        editor.commit();
    }

    /**
     * Claimed flag of the extra daily-quest reward given once all eight quests are done.
     */
    public static boolean isAllQuestsClaimed() {
        return preferences.getBoolean(KeyConstants.allQuestsClaimedKey, false);
    }

    public static void setAllQuestsClaimed(boolean value) {
        editor.putBoolean(KeyConstants.allQuestsClaimedKey, value);
        editor.commit();
    }

    /**
     * Day of month and year of the last daily-bonus date; the month is setLastMonth/getLastMonth.
     */
    public static int getLastDay() {
        return preferences.getInt(KeyConstants.lastDayKey, 0);
    }

    public static void setLastDay(int day) {
        editor.putInt(KeyConstants.lastDayKey, day);
        editor.commit();
    }

    public static int getLastYear() {
        return preferences.getInt(KeyConstants.lastYearKey, 0);
    }

    public static void setLastYear(int year) {
        editor.putInt(KeyConstants.lastYearKey, year);
        editor.commit();
    }

    /**
     * Consecutive daily-bonus days, the 0-based day index of the bonus ladder.
     */
    public static int getBonusDaysCount() {
        return preferences.getInt(KeyConstants.bonusDaysKey, 0);
    }

    public static void setBonusDaysCount(int days) {
        editor.putInt(KeyConstants.bonusDaysKey, days);
        editor.commit();
    }

    /**
     * Counts home-screen starts toward the rate dialog.
     */
    public static int getRateCount() {
        return preferences.getInt(KeyConstants.rateCountKey, 0);
    }

    public static void setRateCount(int count) {
        editor.putInt(KeyConstants.rateCountKey, count);
        editor.commit();
    }

    /**
     * Same ratedKey that setRated writes; false until that setter stores true.
     */
    public static boolean isRated() {
        return preferences.getBoolean(KeyConstants.ratedKey, false);
    }

    public static void setRated(boolean rated) {
        editor.putBoolean(KeyConstants.ratedKey, rated);
        editor.commit();
    }

    /**
     * Same introShownKey that setIntroShown writes; false until that setter stores true.
     */
    public static boolean isIntroShown() {
        return preferences.getBoolean(KeyConstants.introShownKey, false);
    }

    public static void setIntroShown(boolean value) {
        editor.putBoolean(KeyConstants.introShownKey, value);
        editor.commit();
    }

    /**
     * Set when the daily bonus opens and cleared when it is collected, so a bonus left open is
     * offered again on the next start.
     */
    public static boolean isDailyBonusPending() {
        return preferences.getBoolean(KeyConstants.dailyBonusPendingKey, false);
    }

    public static void setDailyBonusPending(boolean value) {
        editor.putBoolean(KeyConstants.dailyBonusPendingKey, value);
        editor.commit();
    }

    /**
     * Same jokerKey that setJokerOn writes; false until that setter stores true.
     */
    public static boolean isJokerOn() {
        return preferences.getBoolean(KeyConstants.jokerKey, false);
    }

    public static void setJokerOn(boolean value) {
        editor.putBoolean(KeyConstants.jokerKey, value);
        editor.commit();
    }

    public static boolean isEnergyFull() {
        return preferences.getBoolean(KeyConstants.energyFullKey, false);
    }

    /**
     * Reads 0 until setNoticeCount has stored a count.
     */
    public static int getNoticeCount() {
        return preferences.getInt(KeyConstants.noticeCountKey, 0);
    }

    public static void setNoticeCount(int count) {
        editor.putInt(KeyConstants.noticeCountKey, count);
        editor.commit();
    }

    /**
     * Reads 1.0 when no factor has been stored.
     */
    public static float getRewardFactor() {
        return preferences.getFloat(KeyConstants.rewardFactorKey, 1.0F);
    }

    /**
     * Ads show while they have not been removed (isTutorialShown holds the remove-ads purchase).
     */
    public static boolean isAdsEnabled() {
        return !isTutorialShown();
    }

    /**
     * Free-diamond wait end ("dd/MM/yyyy HH:mm:ss"), "" when no wait runs. The free-coin wait is
     * getFreeCoinsTime/setFreeCoinsTime.
     */
    public static String getFreeDiamondTime() {
        return preferences.getString(KeyConstants.freeDiamondTimeKey, "");
    }

    public static void setFreeDiamondTime(String time) {
        editor.putString(KeyConstants.freeDiamondTimeKey, time);
        editor.commit();
    }

    /**
     * Stored under newGameKey; no getter for it appears in this class.
     */
    public static void setNewGame(boolean value) {
        editor.putBoolean(KeyConstants.newGameKey, value);
        editor.commit();
    }

    /**
     * Stored under roundActiveKey; no getter for it appears in this class.
     */
    public static void setRoundActive(boolean value) {
        editor.putBoolean(KeyConstants.roundActiveKey, value);
        editor.commit();
    }

    /**
     * Team and opponent scores go under separate keys, each written with its own commit.
     */
    public static void setTeamScore(int score) {
        editor.putInt(KeyConstants.teamScoreKey, score);
        editor.commit();
    }

    public static void setOpponentScore(int score) {
        editor.putInt(KeyConstants.opponentScoreKey, score);
        editor.commit();
    }

    /**
     * Stored under turnIndexKey and overwritten on each call.
     */
    public static void setTurnIndex(int index) {
        editor.putInt(KeyConstants.turnIndexKey, index);
        editor.commit();
    }

    /**
     * Games played per mode are getFrameCount, getBonusCount and getSpinLevel; the matching wins
     * are getChipLevel, getSpinnerFlag and getPointsLevel.
     */
    public static int getBonusCount() {
        return preferences.getInt(KeyConstants.bonusCountKey, 0);
    }

    public static void setBonusCount(int count) {
        editor.putInt(KeyConstants.bonusCountKey, count);
        editor.commit();
    }

    public static int getSpinLevel() {
        return preferences.getInt(KeyConstants.spinLevelKey, 0);
    }

    public static void setSpinLevel(int count) {
        editor.putInt(KeyConstants.spinLevelKey, count);
        editor.commit();
    }

    public static int getChipLevel() {
        return preferences.getInt(KeyConstants.chipLevelKey, 0);
    }

    public static int getSpinnerFlag() {
        return preferences.getInt(KeyConstants.spinnerFlagKey, 0);
    }

    public static int getPointsLevel() {
        return preferences.getInt(KeyConstants.pointsLevelKey, 0);
    }

    public static void setChipLevel(int count) {
        editor.putInt(KeyConstants.chipLevelKey, count);
        editor.commit();
    }

    public static void setSpinnerFlag(int count) {
        editor.putInt(KeyConstants.spinnerFlagKey, count);
        editor.commit();
    }

    public static void setPointsLevel(int count) {
        editor.putInt(KeyConstants.pointsLevelKey, count);
        editor.commit();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The base context is attached first; MultiDex.install then loads the extra dex files
        // before onCreate runs.
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static fields are filled here, so they are available to every static method once the
        // application is created.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The editor is taken once from the preferences read just above; every setter reuses it
        // for the rest of the process.
        editor = preferences.edit();
        editor.apply();
        // Assigned before the AppOpenManager is built on the next line, so getInstance already
        // returns this object there.
        instance = this;
        new AppOpenManager(getInstance());
    }
}
