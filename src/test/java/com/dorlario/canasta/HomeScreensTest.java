/*
 * Walks the secondary home screens from a launched app with 50,000 coins: settings, help, profile
 * editing, and the quest and achievement rewards. Settings are stored as list positions and read
 * back through HomeScreenSetting's value tables. A new solo game is checked to copy those values
 * into AppUtils's fields. Taps go through tapInSight with a 600 ms wait, so views low in a
 * scrolled panel can be reached.
 */
package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import launcher.AppSession;
import launcher.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utility.AppUtils;
import utility.GamePreferences;

/** Settings, help, profile, achievements and daily quests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class HomeScreensTest {
    private Device device;

    @Before
    public void start() {
        device = HomeFixture.launchPastProfile();
        GamePreferences.setCoins(50000);
    }

    private void tap(String ref) {
        HomeFixture.tapInSight(device, 600, ref);
    }

    private String text(String ref) {
        return HomeFixture.text(device, ref);
    }

    @Test
    public void aRuleChangedInSettingsIsStoredAndReadThroughTheTables() {
        tap("btnSettings");
        assertTrue(device.top() instanceof HomeScreenSetting);
        tap("rb_canasta_2");
        tap("rb_score_10k");
        tap("img_plus");
        tap("checkbox_joker");
        // The stored level is an index into the table, so rb_canasta_2 reads back as 2 and
        // rb_score_10k as 10,000.
        assertEquals(2, HomeScreenSetting.canastaNeededValues[GamePreferences.getCanstaGoutListLevel()]);
        assertEquals(10000, HomeScreenSetting.targetScores[GamePreferences.getFinalScoreListPosition()]);
        // One plus tap moves the dealt-cards position to 1, shown as 12 cards.
        assertEquals(1, GamePreferences.getCardDealtListPosition());
        assertEquals("12 Card", text("tv_cardDealt"));
        assertTrue(GamePreferences.isJokerCanstaListOn());
        // A new single-player game takes its rules from the settings.
        tap("btnClose");
        tap("btnSolo");
        tap("btnRoom");
        device.waitMs(1000);
        tap("playroom");
        // Four seconds lets the game screen start and read the stored rules.
        device.waitMs(4000);
        assertTrue(device.top() instanceof Playing);
        assertEquals(2, AppUtils.canastaNeeded);
        assertEquals(10000, AppUtils.targetScore);
        assertEquals(1, AppUtils.cardDealtLevel);
        assertTrue(AppUtils.jokerCanasta);
    }

    @Test
    public void settingTablesFollowTheStoredLevels() {
        tap("btnSettings");
        tap("rb_drawn_2");
        tap("rb_speed_fast");
        assertEquals(2, HomeScreenSetting.cardDrawnValues[GamePreferences.getCardDrawnListPosition()]);
        // The fast speed stores AppUtils.ratioLow as the scale factor.
        assertEquals(AppUtils.ratioLow, GamePreferences.getScaleFactor(), 0f);
        for (int i = 0; i < 6; i++) {
            tap("img_plus");
        }
        // Six plus taps from the default end at position 4, so the position does not rise past 4.
        assertEquals(4, GamePreferences.getCardDealtListPosition());
        tap("rb_drawn_1");
        tap("rb_canasta_1");
        assertEquals(1, HomeScreenSetting.cardDrawnValues[GamePreferences.getCardDrawnListPosition()]);
        assertEquals(1, HomeScreenSetting.canastaNeededValues[GamePreferences.getCanstaGoutListLevel()]);
        // The target score is untouched here and reads 5,000 through its table.
        assertEquals(5000, HomeScreenSetting.targetScores[GamePreferences.getFinalScoreListPosition()]);
    }

    @Test
    public void helpOpensFromSettingsAndSwitchesTabs() {
        tap("btnSettings");
        tap("btnHelp");
        assertTrue(device.top() instanceof Help);
        tap("rb_help3");
        ListView list = (ListView) device.find("listView");
        // The third tab lists 14 entries, the first being the help4 string.
        assertEquals(14, list.getAdapter().getCount());
        assertEquals(device.app().getString(R.string.help4), list.getAdapter().getItem(0));
    }

    @Test
    public void aNewNameAndAvatarReachTheHomeHeader() {
        tap("ivuserProfile");
        assertTrue(device.top() instanceof UserProfile);
        tap("btnEditProfile");
        device.type(device.find("etName"), "Ace");
        tap("iv_avatar_2");
        tap("btnSave");
        assertEquals("Ace", text("tvName"));
        tap("btnClose");
        assertTrue(device.top() instanceof HomeScreen);
        assertEquals("Ace", text("tvUsername"));
        // The second avatar is stored under the name a_man_2.
        assertEquals("a_man_2", GamePreferences.getScavValue());
    }

    @Test
    public void claimingACompletedQuestPaysAndClearsItsBadge() {
        // Meets the scratch quest's goal; opening and closing the quests screen then refreshes the
        // home badge to 1.
        GamePreferences.updateScratchProgress(HomeScreen.betLevelGoal);
        tap("btnDailyQuests");
        tap("btnClose");
        assertEquals("1", text("tvDailyQuests"));
        tap("btnDailyQuests");
        // The claim button at index 6 belongs to the completed quest and shows the claim label.
        assertEquals(device.app().getString(R.string.txt_Claim), text("btn_claim:6"));
        tap("btn_claim:6");
        assertEquals(50000 + AchivementClass.QUEST_REWARD, GamePreferences.getCoins());
        assertTrue(GamePreferences.isScratchClaimed());
        tap("btnClose");
        // Once the quest is claimed, the badge is hidden but keeps its space.
        assertEquals(View.INVISIBLE, device.top().findViewById(R.id.tvDailyQuests).getVisibility());
    }

    @Test
    public void onlyACompletedEntryCanBeClaimedAndOnlyOnce() {
        // Claiming before the goal is met pays nothing.
        assertFalse(AchivementClass.claim(true, 0));
        GamePreferences.updateWinProgress(HomeScreen.tableLevelGoal);
        assertTrue(AchivementClass.claim(true, 0));
        // A second claim of the same entry fails, so the balance rises by one reward only.
        assertFalse(AchivementClass.claim(true, 0));
        assertEquals(50000 + AchivementClass.ACHIEVEMENT_REWARD, GamePreferences.getCoins());
        // With false as the first argument, entry 8 cannot be claimed either.
        assertFalse(AchivementClass.claim(false, 8));
    }
}
