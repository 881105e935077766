package savegame;

/**
 * Phases of a single-player game, kept in Playing.gamePhase and passed to
 * GameStateManager.saveState. ended and timedOut leave nothing to resume: the game was finished,
 * or left from the score board.
 */
public class GamePhase {
    public static final int PLAYING = 0;
    public static final int ROUND_OVER = 1;
    public static final int GAME_OVER = 2;
    public static final int ended = 3;
    public static final int timedOut = 4;
}
