package com.dorlario.canasta;

import launcher.AppSession;
import launcher.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import utility.GamePreferences;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class SoakTmpTest {
    static void log(String s) { try (java.io.FileWriter w = new java.io.FileWriter("/tmp/soak_progress.txt", true)) { w.write(s + "\n"); } catch (Exception e) { } }
    private void run(String mode, int rounds) {
        Device device = Device.launch();
        GamePreferences.setHighScoreTime(500000);
        device.waitMs(3000);
        if (device.top() instanceof EditProfile) device.tap(device.find("btnClose"));
        device.waitMs(600); device.tap(device.find(mode)); device.waitMs(600);
        device.tap(device.find("btnRoom")); device.waitMs(1600);
        device.tap(device.find("playroom")); device.waitMs(4000);
        Playing game = (Playing) device.top();
        int done = 0;
        for (int t = 0; t < 3000 && done < rounds; t++) {
            device.waitMs(500);
            if (game.currentTurn3 != 0) {
                device.waitMs(5000);
                done++;
                log("ROUND " + done + " phase " + game.currentTurn3 + " totals " + game.userTotalScore + "/" + game.robotTotalScore + " row " + utility.GameState.rounds.get(utility.GameState.rounds.size()-1).getPairs().get(6).first + "/" + utility.GameState.rounds.get(utility.GameState.rounds.size()-1).getPairs().get(6).second);
                try { device.tap(device.find("btnCloseScorecard")); } catch (Exception e) { System.out.println("no close"); }
                try { device.tap(device.find("btnContinueGameScoreCard")); } catch (Exception e) { }
                device.waitMs(2000);
                continue;
            }
            if (t % 20 == 0) log("t" + t + " seat " + game.currentTurn2 + " step " + game.currentTurn + " phase " + game.currentTurn3 + " hands " + game.bottomCards.size() + "/" + game.leftHand.size() + "/" + game.topHand.size() + "/" + game.rightHand.size() + " deck " + game.deckCards.size() + " pile " + game.currentDiscards.size());
            if (!game.isBottomTurn || game.currentTurn != 0) continue;
            game.findViewById(R.id.ivdeck).performClick();
            device.waitMs(300);
            game.selectedCards.clear();
            if (game.bottomCards.size() > 1) game.selectedCards.add(game.bottomCards.get(game.bottomCards.size() - 1));
            else break;
            game.findViewById(R.id.ivopendeck).performClick();
        }
        log("END " + mode + " rounds " + done);
    }

    
    @Test public void solo() { run("btnTeam", 3); }
}
