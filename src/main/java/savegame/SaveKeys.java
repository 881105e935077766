/*
 * Key names for the game state JSON, which saveState writes and restoreState reads back through
 * the same fields, so both sides agree. Changing a string makes earlier saves lose that value; in
 * restoreState's first block a missing key throws and skips every setting read after it.
 */
package savegame;

class SaveKeys {
    /**
     * These three keys sit inside each object of the centerRobotFrame array, one object per robot
     * meld.
     */
    static String robotCardsFrame = "frmcardsRobot";
    static String robotWildsFrame = "frmcardsRobotWild";
    static String robotPointsFrame = "frmcardsRobotpoint";
    static String userCardsKey = "usercards";
    static String magicChestIndex = "MagicChestindex";
    static String speedPlay = "Speedplay";
    static String userMoves = "UserMoves";
    static String userInitialMeld = "UserTeamInitialMeld";
    static String robotInitialMeld = "RobotTeamInitialMeld";
    static String pileFrozen = "isPileFroz";
    static String userInitPoint = "UserIinitPoint";
    static String robotInitPoint = "RobotIinitPoint";
    static String userTeamGrandTotal = "GraTotlUserTeam";
    static String robotTeamGrandTotal = "GraTotlRobotTeam";
    static String gamePhase = "gamePhase";
    static String chestIndex = "mcindex";
    static String chestTime = "mctime";
    static String userWon = "userwon";
    static String currentTurn = "currentturn";
    static String bootValue = "bootval";
    static String resumeGameKey = "ResumeGameKeys";
    static String jokerTaken = "tkExJkr";
    static String isBottomTurn = "isBottomTurn";
    static String coinsStarted = "CoinsStarted";
    /**
     * These four keys sit inside each object of the userDetails array; on restore, seat 0 takes
     * its coins from GamePreferences instead of userCoins.
     */
    static String userName = "U_name";
    static String userCoins = "U_coins";
    static String userImage = "U_image";
    static String userDetails = "UserDetailsmain";
    static String centerUserFrame = "centerFrmUser";
    static String centerRobotFrame = "centerFrmRobot";
    static String playerKey = "Player";
    static String cardsDealt = "CadsDealt";
    static String canastaNeeded = "CnataNed";
    static String cardsDrawn = "CadDrwn";
    static String finalScore = "FnlScr";
    static String jokerCanasta = "JkrCnata";
    static String pileAlwaysFrozen = "PileAlwaysFrozen";
    static String ontoCanasta = "OntoCnata";
    static String openDeckArray = "Opendackarry";
    static String deckCardArray = "DackCardarry";
    /**
     * Same layout as the robot keys, for each object in centerUserFrame.
     */
    static String userCardsFrame = "frmcardsUser";
    static String userWildsFrame = "frmcardsUserWilds";
    static String userPointsFrame = "frmcardsUserpoint";
}
