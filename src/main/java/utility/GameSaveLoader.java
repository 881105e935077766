package utility;

import android.content.Context;
import android.util.Log;

import com.dorlario.canasta.HomeScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies a saved JSON snapshot back into GamePreferences, section by section, and loads the local
 * save file that holds such a snapshot.
 */
public class GameSaveLoader {

    /**
     * These keys name the top-level sections that restoreSaveData reads. Renaming one makes
     * getJSONObject throw for existing saves, and the restore stops at that section.
     */
    public static String saveGameKey = "SAVEGAMEOBJECT";
    public static String achievementKey = "Achivement";
    public static String achievementClaimKey = "AchivementClaim";
    public static String achievementShownKey = "AchivementShown";
    public static String questKey = "Quest";
    public static String questClaimKey = "QuestClaim";
    public static String questShownKey = "QuestShown";

    /**
     * Compares the given value to today's day of year (1 to 366) and clears quests when they
     * differ. No year is compared, so the same day number a year later counts as a match and
     * nothing is cleared. Any value outside 1 to 366 never matches, so it always clears.
     */
    private static void checkQuestReset(long lastPlayedDate) {
        Calendar mCalendar = Calendar.getInstance();
        int currentDate = mCalendar.get(Calendar.DAY_OF_YEAR);

        if (lastPlayedDate != currentDate) {
            Log.d("SAVEGAME", "CheckForQuestClear: lastPlayedDate != currentDate " + lastPlayedDate + "  " + currentDate);
            HomeScreen.clearQuests();
        }
    }


    /**
     * Returns null when localData.json is missing, empty or not valid JSON, so callers must check
     * for null. Read and parse errors are printed, not thrown.
     */
    public static JSONObject loadLocalData(Context mContext) {
        File myFile = new File(mContext.getFilesDir(), "localData.json");
        StringBuilder mContents = new StringBuilder();
        JSONObject saveData = null;

        if (myFile.exists()) {
            try {
                String line;
                BufferedReader reader = new BufferedReader(new FileReader(myFile));
                while ((line = reader.readLine()) != null) {
                    // readLine drops line endings, and the '\n' keeps adjacent lines from running
                    // together before parsing.
                    mContents.append(line).append('\n');
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An empty file is not parsed, so it yields null instead of a JSONException.
            if (mContents.length() != 0) {
                try {
                    saveData = new JSONObject(mContents.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return saveData;
    }

    /**
     * Values are applied one at a time, in order. The first missing key or wrong type throws a
     * JSONException, which is caught below. Every setter before that point has already run and
     * every later one is skipped, so a bad save gives a partial restore and no quest reset.
     */
    public static void restoreSaveData(String data) {

        try {
            JSONObject saveData = new JSONObject(data);
            // This section is read first. If it is missing, nothing at all is restored.
            JSONObject saveObj = saveData.getJSONObject(saveGameKey);
            // Save game object
            GamePreferences.setHighScoreAndNotify(saveObj.getInt(KeyConstants.userKey2));
            // This value is what checkQuestReset compares at the end of the method.
            GamePreferences.setCoinsTime(saveObj.getLong(KeyConstants.userKey3));
            GamePreferences.setHighScoreTime(saveObj.getLong(KeyConstants.userKey4));
            GamePreferences.setScaleFactor(
                    (float) saveObj.getDouble(KeyConstants.userKey5));
            GamePreferences.setBonusLevel(saveObj.getInt(KeyConstants.userKey6));
            GamePreferences.setSpinnerLevel(saveObj.getInt(KeyConstants.userKey7));
            GamePreferences.setSessionTime(
                    saveObj.getLong(KeyConstants.userKey8));
            GamePreferences.setTotalTime(saveObj.getLong(KeyConstants.userKey9));
            GamePreferences.setOpenCount(saveObj.getInt(KeyConstants.userKey10));
            GamePreferences.setLevelCount(
                    saveObj.getInt(KeyConstants.userKey11));
            // Achivement
            JSONObject achivement = saveData.getJSONObject(achievementKey);
            GamePreferences.updateMaxWinCount(achivement.getInt(KeyConstants.itemKey1));
            GamePreferences.updateMaxScaleLevel(achivement.getInt(KeyConstants.itemKey2));
            GamePreferences.updateMaxOpenLevel(achivement.getInt(KeyConstants.itemKey3));
            GamePreferences.updateMaxBetLevel(achivement.getInt(KeyConstants.itemKey4));
            GamePreferences.updateMaxTrumpCount(achivement.getInt(KeyConstants.itemKey5));
            GamePreferences.updateMaxBoardLevel(achivement.getInt(KeyConstants.itemKey6));
            GamePreferences.updateMaxDrawLevel(achivement.getInt(KeyConstants.itemKey7));
            GamePreferences.updateMaxWinLevel(achivement.getInt(KeyConstants.itemKey8));
            GamePreferences.updateMaxScoreCount(achivement.getInt(KeyConstants.itemKey9));
            GamePreferences.updateMaxLevel(achivement.getInt(KeyConstants.itemKey10));
            GamePreferences.updateMaxCoinLevel(achivement.getInt(KeyConstants.itemKey11));
            GamePreferences.updateMaxPileLevel(achivement.getInt(KeyConstants.itemKey12));
            GamePreferences.updateMaxGoLevel(achivement.getInt(KeyConstants.itemKey13));
            GamePreferences.updateMaxHelpLevel(achivement.getInt(KeyConstants.itemKey14));
            GamePreferences.updateMaxAdLevel(achivement.getInt(KeyConstants.itemKey15));
            GamePreferences.updateMaxRoundCount(achivement.getInt(KeyConstants.itemKey16));
            GamePreferences.addSelectedCard(achivement.getString(KeyConstants.itemKey17));
            GamePreferences.updateMaxMiniLevel(achivement.getInt(KeyConstants.itemKey18));
            GamePreferences.updateMaxScoreLevel(achivement.getInt(KeyConstants.itemKey19));
            // Achivement Claim
            JSONObject achivementClaim = saveData.getJSONObject(achievementClaimKey);
            GamePreferences.setLevelThreeUnlocked(achivementClaim.getBoolean(KeyConstants.achievementKey1));
            GamePreferences.setFreeSpinFlag(achivementClaim.getBoolean(KeyConstants.achievementKey2));
            GamePreferences.setLevelFlag(achivementClaim.getBoolean(KeyConstants.achievementKey3));

            GamePreferences.setFaceUpEnabled(achivementClaim.getBoolean(KeyConstants.achievementKey4));
            GamePreferences.setTrumpEnabled(achivementClaim.getBoolean(KeyConstants.achievementKey5));
            GamePreferences.setStarterFlag(achivementClaim.getBoolean(KeyConstants.achievementKey6));
            GamePreferences.setDrawUnlocked(achivementClaim.getBoolean(KeyConstants.achievementKey7));
            GamePreferences.setMusicEnabled(achivementClaim.getBoolean(KeyConstants.achievementKey8));
            GamePreferences.setFaceDownFlag(achivementClaim.getBoolean(KeyConstants.achievementKey9));
            GamePreferences.setPlayFlag(achivementClaim.getBoolean(KeyConstants.achievementKey10));
            GamePreferences.setPlayOnlyOn(achivementClaim.getBoolean(KeyConstants.achievementKey11));
            GamePreferences.setPileUnlocked(achivement.getBoolean(KeyConstants.achievementKey12));
            GamePreferences.setAutoSortEnabled(achivement.getBoolean(KeyConstants.achievementKey13));
            GamePreferences.setAvatarFlag(achivement.getBoolean(KeyConstants.achievementKey14));
            GamePreferences.setScoreFlag(achivement.getBoolean(KeyConstants.achievementKey15));
            GamePreferences.setStarFlag(achivement.getBoolean(KeyConstants.achievementKey16));
            GamePreferences.setCardsUnlocked(achivement.getBoolean(KeyConstants.achievementKey17));
            GamePreferences.setWinnerUnlocked(achivement.getBoolean(KeyConstants.achievementKey18));
            GamePreferences.setNightModeEnabled(achivement.getBoolean(KeyConstants.achievementKey18Alt));

            // Achivement Shown
            JSONObject achivementShown = saveData.getJSONObject(achievementShownKey);
            GamePreferences.setAdFlag(achivementShown.getBoolean(KeyConstants.assetKey1));
            GamePreferences.setRoundFlag(achivementShown.getBoolean(KeyConstants.assetKey2));
            GamePreferences.setVibrationEnabled(achivementShown.getBoolean(KeyConstants.assetKey3));
            GamePreferences.setBonusUnlockedFlag(achivementShown.getBoolean(KeyConstants.assetKey4));
            GamePreferences.setBoardFlag(achivementShown.getBoolean(KeyConstants.assetKey5));
            GamePreferences.setBoostFlag(achivementShown.getBoolean(KeyConstants.assetKey6));
            GamePreferences.setBonusRoundEnabled(achivementShown.getBoolean(KeyConstants.assetKey7));
            GamePreferences.setBonusLocked(achivementShown.getBoolean(KeyConstants.assetKey8));
            GamePreferences.setDrawFlag(achivementShown.getBoolean(KeyConstants.assetKey9));
            GamePreferences.setLevelTwoUnlocked(achivementShown.getBoolean(KeyConstants.assetKey10));
            GamePreferences.setFlagUnlocked(achivementShown.getBoolean(KeyConstants.assetKey11));
            GamePreferences.setGoAllowed(achivement.getBoolean(KeyConstants.assetKey12));
            GamePreferences.setGoUnlocked(achivement.getBoolean(KeyConstants.assetKey13));
            GamePreferences.setLeftFlag(achivement.getBoolean(KeyConstants.assetKey14));
            GamePreferences.setTrumpFlag(achivement.getBoolean(KeyConstants.assetKey15));
            GamePreferences.setHelpFlag(achivement.getBoolean(KeyConstants.assetKey16));
            GamePreferences.setStarterUnlocked(achivement.getBoolean(KeyConstants.assetKey17));
            GamePreferences.setCardsOnStart(achivement.getBoolean(KeyConstants.assetKey18));
            GamePreferences.setBonusUnlocked(achivement.getBoolean(KeyConstants.assetKey18Alt));
            // Quest
            JSONObject quest = saveData.getJSONObject(questKey);
            GamePreferences.setLastAdTime(quest.getLong(KeyConstants.dailyQuestKey));
            GamePreferences.updateMaxSpinLevel(quest.getInt(KeyConstants.questKey1));
            GamePreferences.updateMaxChallengeLevel(quest.getInt(KeyConstants.questKey2));
            GamePreferences.updateMaxTrumpLevel(quest.getInt(KeyConstants.questKey3));
            GamePreferences.updateMaxTableLevel(quest.getInt(KeyConstants.questKey4));
            GamePreferences.updateMaxChallengeCount(quest.getInt(KeyConstants.questKey5));
            GamePreferences.updateMaxBonusLevel(quest.getInt(KeyConstants.questKey6));
            GamePreferences.updateMaxPointsLevel(quest.getInt(KeyConstants.questKey19));
            GamePreferences.updateMaxRoundLevel(quest.getInt(KeyConstants.questKey20));
            GamePreferences.updateMaxRankLevel(quest.getInt(KeyConstants.questKey21));
            GamePreferences.updateMaxCardLevel(quest.getInt(KeyConstants.questKey22));
            // Quest Claim
            JSONObject questClaim = saveData.getJSONObject(questClaimKey);
            GamePreferences.setCardsFlag(questClaim.getBoolean(KeyConstants.questKey7));
            GamePreferences.setAutoPlayEnabled(questClaim.getBoolean(KeyConstants.questKey8));
            GamePreferences.setExtraCardsEnabled(questClaim.getBoolean(KeyConstants.questKey9));
            GamePreferences.setMiniFlag(questClaim.getBoolean(KeyConstants.questKey10));
            GamePreferences.setMiniGameUnlocked(questClaim.getBoolean(KeyConstants.questKey11));
            GamePreferences.setTimerBonusOn(questClaim.getBoolean(KeyConstants.questKey12));
            GamePreferences.setBonusPileFlag(quest.getBoolean(KeyConstants.questKey24));
            GamePreferences.setRoundTwoUnlocked(quest.getBoolean(KeyConstants.questKey25));
            GamePreferences.setTimerEnabled(quest.getBoolean(KeyConstants.questKey26));
            GamePreferences.setLastFlag(quest.getBoolean(KeyConstants.questKey27));
            GamePreferences.setMiniPlayFlag(quest.getBoolean(KeyConstants.questKey28));
            // Quest Shown
            JSONObject questShown = saveData.getJSONObject(questShownKey);
            GamePreferences.setPlayerFlag(questShown.getBoolean(KeyConstants.questKey13));
            GamePreferences.setFastModeEnabled(questShown.getBoolean(KeyConstants.questKey14));
            GamePreferences.setLevelThreeShown(questShown.getBoolean(KeyConstants.questKey15));
            GamePreferences.setChipFlag(questShown.getBoolean(KeyConstants.questKey16));
            GamePreferences.setBonusLockedShown(questShown.getBoolean(KeyConstants.questKey17));
            GamePreferences.setChallengeUnlocked(questShown.getBoolean(KeyConstants.questKey18));
            GamePreferences.setPointsFlag(quest.getBoolean(KeyConstants.questKey29));
            GamePreferences.setBoardUnlocked(quest.getBoolean(KeyConstants.questKey30));
            GamePreferences.setRankUnlocked(quest.getBoolean(KeyConstants.questKey31));
            GamePreferences.setTimerFlag(quest.getBoolean(KeyConstants.questKey32));

            // This must stay last. It reads back the value restored from userKey3 above, and
            // running it earlier would compare against the value held before the restore.
            checkQuestReset(GamePreferences.getCoinsTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
