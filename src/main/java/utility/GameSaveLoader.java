/*
 * Reads a JSON save from the app's files directory and pushes its values into GamePreferences.
 * loadLocalData turns localData.json into a JSONObject, or null when there is nothing usable.
 * restoreSaveData takes save text, walks seven nested sections in a fixed order, and hands each
 * field to a GamePreferences setter. Once every section has been applied, it calls
 * checkQuestReset, which may clear daily flags through HomeScreen. The two public methods share no
 * state, and neither calls the other.
 */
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

public class GameSaveLoader {

    /**
     * Top-level key names in the save JSON; restoreSaveData needs every one of them. They are
     * public, static and not final, so other code can reassign them and change which keys are
     * read.
     */
    public static String saveGameKey = "SAVEGAMEOBJECT";
    public static String achievementKey = "Achivement";
    public static String achievementClaimKey = "AchivementClaim";
    public static String achievementShownKey = "AchivementShown";
    public static String questKey = "Quest";
    public static String questClaimKey = "QuestClaim";
    public static String questShownKey = "QuestShown";

    /**
     * Compares the given value with today's day of the year from the device calendar (1 to 366)
     * and calls HomeScreen.resetDailyFlags when they differ. For example, an argument of 45 on day
     * 45 leaves the flags alone, while 44 on day 45 triggers the reset; only exact equality skips
     * it.
     */
    private static void checkQuestReset(long lastPlayedDate) {
        Calendar mCalendar = Calendar.getInstance();
        int currentDate = mCalendar.get(Calendar.DAY_OF_YEAR);

        if (lastPlayedDate != currentDate) {
            Log.d("SAVEGAME", "CheckForQuestClear: lastPlayedDate != currentDate " + lastPlayedDate + "  " + currentDate);
            HomeScreen.resetDailyFlags();
        }
    }


    /**
     * Returns the parsed contents of localData.json from the app's private files directory. It
     * returns null when the file is missing, empty or not a valid JSON object. Read and parse
     * errors are printed and swallowed, never thrown.
     */
    public static JSONObject loadLocalData(Context mContext) {
        File myFile = new File(mContext.getFilesDir(), "localData.json");
        StringBuilder mContents = new StringBuilder();
        JSONObject saveData = null;

        if (myFile.exists()) {
            try {
                String line;
                BufferedReader reader = new BufferedReader(new FileReader(myFile));
                // readLine strips line endings, so each line gets a newline back; JSON ignores
                // that whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    mContents.append(line).append('\n');
                }
                reader.close();
            } catch (IOException e) {
                // An IOException partway through keeps whatever text was gathered so far, and that
                // text still goes to the parser below.
                e.printStackTrace();
            }

            // An empty file skips parsing, so the method returns null rather than letting the
            // JSONObject constructor fail.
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
     * Parses the save text and applies it section by section. Each get call throws JSONException
     * when its key is missing or has the wrong type, and the catch then ends the method. Setters
     * already called keep their new values, while later sections and the daily check are skipped.
     * Text that is not JSON at all changes nothing.
     */
    public static void restoreSaveData(String data) {

        try {
            JSONObject saveData = new JSONObject(data);
            JSONObject saveObj = saveData.getJSONObject(saveGameKey);
            // Save game object
            GamePreferences.setHighScoreAndNotify(saveObj.getInt(KeyConstants.userKey2));
            // This coins time is read back through getCoinsTime for the daily check at the end of
            // the method.
            GamePreferences.setCoinsTime(saveObj.getLong(KeyConstants.userKey3));
            GamePreferences.setCoins(saveObj.getLong(KeyConstants.userKey4));
            // The stored double is narrowed to float, so digits beyond float precision are
            // dropped.
            GamePreferences.setScaleFactor(
                    (float) saveObj.getDouble(KeyConstants.userKey5));
            GamePreferences.setBonusCount(saveObj.getInt(KeyConstants.userKey6));
            GamePreferences.setSpinLevel(saveObj.getInt(KeyConstants.userKey7));
            GamePreferences.setSessionTime(
                    saveObj.getLong(KeyConstants.userKey8));
            GamePreferences.setTotalTime(saveObj.getLong(KeyConstants.userKey9));
            GamePreferences.setFrameCount(saveObj.getInt(KeyConstants.userKey10));
            GamePreferences.setLevelCount(
                    saveObj.getInt(KeyConstants.userKey11));
            // Achivement
            JSONObject achivement = saveData.getJSONObject(achievementKey);
            // Achievement progress goes through update methods rather than setters. The section
            // must hold all nineteen itemKey entries, or the restore stops at the first missing
            // one.
            GamePreferences.updateWinProgress(achivement.getInt(KeyConstants.itemKey1));
            GamePreferences.updateStreakProgress(achivement.getInt(KeyConstants.itemKey2));
            GamePreferences.updateChallengeProgress(achivement.getInt(KeyConstants.itemKey3));
            GamePreferences.updateRankProgress(achivement.getInt(KeyConstants.itemKey4));
            GamePreferences.updatePlayProgress(achivement.getInt(KeyConstants.itemKey5));
            GamePreferences.updateTeamProgress(achivement.getInt(KeyConstants.itemKey6));
            GamePreferences.updateMeldProgress(achivement.getInt(KeyConstants.itemKey7));
            GamePreferences.updateCanastaProgress(achivement.getInt(KeyConstants.itemKey8));
            GamePreferences.updatePileProgress(achivement.getInt(KeyConstants.itemKey9));
            GamePreferences.updateVideoProgress(achivement.getInt(KeyConstants.itemKey10));
            GamePreferences.updateDiamondProgress(achivement.getInt(KeyConstants.itemKey11));
            GamePreferences.updateJackpotProgress(achivement.getInt(KeyConstants.itemKey12));
            GamePreferences.updateMiniGameProgress(achivement.getInt(KeyConstants.itemKey13));
            GamePreferences.updateSessionProgress(achivement.getInt(KeyConstants.itemKey14));
            GamePreferences.updateAdProgress(achivement.getInt(KeyConstants.itemKey15));
            GamePreferences.updateDailyProgress(achivement.getInt(KeyConstants.itemKey16));
            // itemKey17 is the only string in this section, and it goes to addSelectedCard rather
            // than to a progress counter.
            GamePreferences.addSelectedCard(achivement.getString(KeyConstants.itemKey17));
            GamePreferences.updateSpinProgress(achivement.getInt(KeyConstants.itemKey18));
            GamePreferences.updateShareProgress(achivement.getInt(KeyConstants.itemKey19));
            // Achivement Claim
            JSONObject achivementClaim = saveData.getJSONObject(achievementClaimKey);
            // Claim flags follow the same achievement order as the progress section above.
            GamePreferences.setWinClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey1));
            GamePreferences.setStreakClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey2));
            GamePreferences.setChallengeClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey3));

            GamePreferences.setRankClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey4));
            GamePreferences.setPlayClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey5));
            GamePreferences.setTeamClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey6));
            GamePreferences.setMeldClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey7));
            GamePreferences.setCanastaClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey8));
            GamePreferences.setPileClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey9));
            GamePreferences.setVideoClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey10));
            GamePreferences.setDiamondClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey11));
            GamePreferences.setJackpotClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey12));
            GamePreferences.setMiniGameClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey13));
            GamePreferences.setSessionClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey14));
            GamePreferences.setAdClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey15));
            GamePreferences.setDailyClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey16));
            GamePreferences.setCollectionClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey17));
            GamePreferences.setSpinClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey18));
            // Share uses achievementKey18Alt, next to achievementKey18 for spin, so this section
            // has nineteen keys though the numbering stops at 18.
            GamePreferences.setShareClaimed(achivementClaim.getBoolean(KeyConstants.achievementKey18Alt));

            // Achivement Shown
            JSONObject achivementShown = saveData.getJSONObject(achievementShownKey);
            // Shown flags go to the set...Completed methods, keyed by the assetKey series, which
            // again has an Alt key for share.
            GamePreferences.setWinCompleted(achivementShown.getBoolean(KeyConstants.assetKey1));
            GamePreferences.setStreakCompleted(achivementShown.getBoolean(KeyConstants.assetKey2));
            GamePreferences.setChallengeCompleted(achivementShown.getBoolean(KeyConstants.assetKey3));
            GamePreferences.setRankCompleted(achivementShown.getBoolean(KeyConstants.assetKey4));
            GamePreferences.setPlayCompleted(achivementShown.getBoolean(KeyConstants.assetKey5));
            GamePreferences.setTeamCompleted(achivementShown.getBoolean(KeyConstants.assetKey6));
            GamePreferences.setMeldCompleted(achivementShown.getBoolean(KeyConstants.assetKey7));
            GamePreferences.setCanastaCompleted(achivementShown.getBoolean(KeyConstants.assetKey8));
            GamePreferences.setPileCompleted(achivementShown.getBoolean(KeyConstants.assetKey9));
            GamePreferences.setVideoCompleted(achivementShown.getBoolean(KeyConstants.assetKey10));
            GamePreferences.setDiamondCompleted(achivementShown.getBoolean(KeyConstants.assetKey11));
            GamePreferences.setJackpotCompleted(achivementShown.getBoolean(KeyConstants.assetKey12));
            GamePreferences.setMiniGameCompleted(achivementShown.getBoolean(KeyConstants.assetKey13));
            GamePreferences.setSessionCompleted(achivementShown.getBoolean(KeyConstants.assetKey14));
            GamePreferences.setAdCompleted(achivementShown.getBoolean(KeyConstants.assetKey15));
            GamePreferences.setDailyCompleted(achivementShown.getBoolean(KeyConstants.assetKey16));
            GamePreferences.setCollectionCompleted(achivementShown.getBoolean(KeyConstants.assetKey17));
            GamePreferences.setSpinCompleted(achivementShown.getBoolean(KeyConstants.assetKey18));
            GamePreferences.setShareCompleted(achivementShown.getBoolean(KeyConstants.assetKey18Alt));
            // Quest
            JSONObject quest = saveData.getJSONObject(questKey);
            // The quest section opens with a long under dailyQuestKey, which goes to setLastAdTime
            // before the ten quest progress counters.
            GamePreferences.setLastAdTime(quest.getLong(KeyConstants.dailyQuestKey));
            GamePreferences.updateDeuceProgress(quest.getInt(KeyConstants.questKey1));
            GamePreferences.updateJokerProgress(quest.getInt(KeyConstants.questKey2));
            GamePreferences.updateGoOutProgress(quest.getInt(KeyConstants.questKey3));
            GamePreferences.updateDiscardProgress(quest.getInt(KeyConstants.questKey4));
            GamePreferences.updateFreezeProgress(quest.getInt(KeyConstants.questKey5));
            GamePreferences.updateGiftProgress(quest.getInt(KeyConstants.questKey6));
            // Progress keys jump from questKey6 to questKey19. The claim and shown sections use
            // the numbers in between, so no questKey constant is read in two sections.
            GamePreferences.updatePartnerProgress(quest.getInt(KeyConstants.questKey19));
            GamePreferences.updateRoundProgress(quest.getInt(KeyConstants.questKey20));
            GamePreferences.updateBonusProgress(quest.getInt(KeyConstants.questKey21));
            GamePreferences.updateScratchProgress(quest.getInt(KeyConstants.questKey22));
            // Quest Claim
            JSONObject questClaim = saveData.getJSONObject(questClaimKey);
            GamePreferences.setDeuceClaimed(questClaim.getBoolean(KeyConstants.questKey7));
            GamePreferences.setJokerClaimed(questClaim.getBoolean(KeyConstants.questKey8));
            GamePreferences.setGoOutClaimed(questClaim.getBoolean(KeyConstants.questKey9));
            GamePreferences.setDiscardClaimed(questClaim.getBoolean(KeyConstants.questKey10));
            GamePreferences.setFreezeClaimed(questClaim.getBoolean(KeyConstants.questKey11));
            GamePreferences.setGiftClaimed(questClaim.getBoolean(KeyConstants.questKey12));
            GamePreferences.setPartnerClaimed(questClaim.getBoolean(KeyConstants.questKey24));
            GamePreferences.setRoundClaimed(questClaim.getBoolean(KeyConstants.questKey25));
            GamePreferences.setBonusClaimed(questClaim.getBoolean(KeyConstants.questKey26));
            GamePreferences.setScratchClaimed(questClaim.getBoolean(KeyConstants.questKey27));
            // setAllQuestsClaimed has no progress or shown counterpart, so the claim section holds
            // eleven keys while the shown section holds ten.
            GamePreferences.setAllQuestsClaimed(questClaim.getBoolean(KeyConstants.questKey28));
            // Quest Shown
            JSONObject questShown = saveData.getJSONObject(questShownKey);
            GamePreferences.setDeuceCompleted(questShown.getBoolean(KeyConstants.questKey13));
            GamePreferences.setJokerCompleted(questShown.getBoolean(KeyConstants.questKey14));
            GamePreferences.setGoOutCompleted(questShown.getBoolean(KeyConstants.questKey15));
            GamePreferences.setDiscardCompleted(questShown.getBoolean(KeyConstants.questKey16));
            GamePreferences.setFreezeCompleted(questShown.getBoolean(KeyConstants.questKey17));
            GamePreferences.setGiftCompleted(questShown.getBoolean(KeyConstants.questKey18));
            GamePreferences.setPartnerCompleted(questShown.getBoolean(KeyConstants.questKey29));
            GamePreferences.setRoundCompleted(questShown.getBoolean(KeyConstants.questKey30));
            GamePreferences.setBonusCompleted(questShown.getBoolean(KeyConstants.questKey31));
            GamePreferences.setScratchCompleted(questShown.getBoolean(KeyConstants.questKey32));

            // This runs only when every section above parsed. It passes the coins time restored
            // earlier as the last-played value.
            checkQuestReset(GamePreferences.getCoinsTime());
        } catch (JSONException e) {
            // The failure is only printed, so the caller gets no signal that the restore stopped
            // partway.
            e.printStackTrace();
        }


    }

}
