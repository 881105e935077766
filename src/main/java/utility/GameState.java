package utility;

import android.os.Handler;

import app.game.PairList;
import app.handler.DelayedRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** State shared by the game screens, popups and planners. */
public class GameState {
    /** The players by seat (0 = bottom/user, 1 = left, 2 = top, 3 = right); each holds its hand. */
    public static HashMap<Integer, UserData> players = new HashMap<>();
    /** The score rows of each finished round, oldest first (saved to the score details file). */
    public static ArrayList<PairList> rounds = new ArrayList<>();
    /** Size of a full card view in pixels, set by the game screen. */
    public static int cardWidth = 100;
    public static int cardHeight = 136;
    /** 1 when the user's team won the last round. */
    public static int userWon;
    /** The game screen's handler for score-board results (22 home, 23 next round, 28 out of coins). */
    public static Handler scheduler;
    /** The current screen's handler (13 magic-chest coins, popup results). */
    public static DelayedRunner handler;
}
