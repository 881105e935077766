package utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlario.canasta.HomeScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Rules the preference layer rests on. GamePreferences is the Application, so Robolectric's
 * start of it opens the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePreferencesTest {

    @Test
    public void goalIsReportedOnceAndTheDailyResetClearsOnlyQuests() {
        // A1 (first win, goal 1) reports once; the next win does not report it again.
        assertTrue(GamePreferences.updateWinProgress(GamePreferences.getWinProgress() + 1));
        assertFalse(GamePreferences.updateWinProgress(GamePreferences.getWinProgress() + 1));
        // Pile goal: it marks its own flag (was the deuce flag), so it is reported once only.
        assertTrue(GamePreferences.updatePileProgress(HomeScreen.pileCountGoal));
        assertFalse(GamePreferences.updatePileProgress(HomeScreen.pileCountGoal));
        assertFalse(GamePreferences.isDeuceCompleted());
        // Jackpot goal: isJackpotCompleted reads the key its setter writes.
        assertTrue(GamePreferences.updateJackpotProgress(HomeScreen.scoreValueGoal));
        assertTrue(GamePreferences.isJackpotCompleted());
        assertFalse(GamePreferences.isBonusCompleted());

        // A claimed quest and claimed/shown achievements, then a new day.
        assertTrue(GamePreferences.updateJokerProgress(HomeScreen.goLevelGoal));
        GamePreferences.setJokerClaimed(true);
        GamePreferences.setGoOutCompleted(true);
        GamePreferences.setWinClaimed(true);
        GamePreferences.setCanastaCompleted(true);
        HomeScreen.resetDailyFlags();
        assertEquals(0, GamePreferences.getJokerProgress());
        assertFalse(GamePreferences.isJokerClaimed());
        assertFalse(GamePreferences.isJokerCompleted());
        assertFalse(GamePreferences.isGoOutCompleted());
        // Achievements survive the daily reset.
        assertEquals(1, GamePreferences.getWinProgress());
        assertTrue(GamePreferences.isWinClaimed());
        assertTrue(GamePreferences.isCanastaCompleted());
        // The quest can be reached and claimed again on the new day.
        assertTrue(GamePreferences.updateJokerProgress(HomeScreen.goLevelGoal));
    }

    @Test
    public void backupRestoreFillsTheOneAchievementModel() throws Exception {
        JSONObject user = new JSONObject();
        for (int i = 2; i <= 11; i++) {
            user.put("us" + i, i == 5 ? 1.0 : 1);
        }
        JSONObject progress = new JSONObject(), claim = new JSONObject(), shown = new JSONObject();
        for (int i = 1; i <= 19; i++) {
            progress.put("a" + i, 0);
            claim.put("ac" + i, i == 13 || i == 19);
            shown.put("as" + i, false);
        }
        progress.put("a17", "itemCamera,");
        JSONObject quest = new JSONObject().put("qcdoy", 1), questClaim = new JSONObject(), questShown = new JSONObject();
        for (int i = 1; i <= 32; i++) {
            quest.put("q" + i, 0);
            questClaim.put("q" + i, false);
            questShown.put("q" + i, false);
        }
        JSONObject save = new JSONObject().put(GameSaveLoader.saveGameKey, user)
                .put(GameSaveLoader.achievementKey, progress).put(GameSaveLoader.achievementClaimKey, claim)
                .put(GameSaveLoader.achievementShownKey, shown).put(GameSaveLoader.questKey, quest)
                .put(GameSaveLoader.questClaimKey, questClaim).put(GameSaveLoader.questShownKey, questShown);
        GamePreferences.setSpinClaimed(true);
        GameSaveLoader.restoreSaveData(save.toString());
        // ac13 is the mini-game achievement's claim, not the auto-sort setting.
        assertTrue(GamePreferences.isMiniGameClaimed());
        assertFalse(GamePreferences.isAutoSortEnabled());
        // ac18 and the 19th achievement's ac19 are two slots.
        assertFalse(GamePreferences.isSpinClaimed());
        assertTrue(GamePreferences.isShareClaimed());
        assertEquals(1, GamePreferences.getCollectionCount());
    }

    @Test
    public void freeCoinWaitCrossesNoonAndLeavesTheDiamondWaitAlone() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // A zone in which the clock now reads 11:45, so a 30-minute wait ends after noon.
            long msOfDay = System.currentTimeMillis() % 86400000L;
            TimeZone.setDefault(new SimpleTimeZone((int) ((11 * 60 + 45) * 60000L - msOfDay), "P"));
            GamePreferences.setFreeDiamondTime("");
            GamePreferences.setFreeCoinsTime(AppUtils.getDateAfterMinutes(30));
            long left = AppUtils.getTimeDifference(GamePreferences.getFreeCoinsTime());
            assertTrue("wait left " + left, left > 29 * 60000L && left <= 30 * 60000L);
            assertEquals("", GamePreferences.getFreeDiamondTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
