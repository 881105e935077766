/*
 * Robolectric tests that play the mini games through their own screens. Each test starts past the
 * profile screen with 50000 coins and 5 diamonds, taps views by their reference names, lets
 * simulated time pass, then checks GamePreferences and the game objects' fields. openGame goes
 * through the hub, and a round opened there costs one diamond, so the tests expect 4 right after
 * it. The expected totals are all counted from these fixed starting balances.
 */
package com.dorlario.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import launcher.AppSession;
import launcher.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utility.Card;
import utility.GamePreferences;

/** Spin wheel, mini games hub, Hi-Lo, scratch card, 7 up/down. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppSession.PHONE_LANDSCAPE)
public class MiniGamesTest {
    /**
     * Set anew by start() before each test; every helper below acts on its top screen.
     */
    private Device device;

    @Before
    public void start() {
        device = HomeFixture.launchPastProfile();
        GamePreferences.setCoins(50000);
        GamePreferences.setDiamondCount(5);
    }

    private void tap(String ref) {
        HomeFixture.tapInSight(device, 700, ref);
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return device.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Card card(String name) {
        // A loose card on the current screen, used to plant a known card at the front of the Hi-Lo
        // deck.
        Card card = new Card(device.top());
        card.setCard(name);
        return card;
    }

    private Minigames openGame(String playButton) {
        tap("btnMinigames");
        tap(playButton);
        // The one-second wait lets the game screen open before the cast; if the round opens
        // another screen instead, the cast fails.
        device.waitMs(1000);
        return (Minigames) device.top();
    }

    @Test
    public void eachSpinPaysTheSectorItsAngleStopsOn() {
        GamePreferences.setSpinnerPosition(3);
        tap("roundspinner");
        device.waitMs(3000);
        MySpinnerClass wheel = (MySpinnerClass) device.top();
        for (int spin = 0; spin < 2; spin++) {
            long coins = GamePreferences.getCoins();
            int diamonds = GamePreferences.getDiamondCount(), spins = GamePreferences.getSpinnerDefault();
            tap("btn_spin");
            device.waitMs(5500);
            float angle = wheel.roundSpinner.getRotation();
            // Rounds to the nearest of twelve 30-degree sectors, and the next assertion demands an
            // exact multiple of 30 below 360: 150 gives sector 5 and 5 × 30 = 150, while 390 gives
            // sector 1 and fails against 30.
            int sector = Math.round(angle / 30) % 12;
            assertEquals(sector * 30f, angle, 0.01f);
            int reward = wheel.wheelRewards[sector];
            assertEquals(reward, wheel.pendingReward);
            // A blank sector offers nothing to collect and leaves the spin count as it was.
            if (reward == 0) {
                assertEquals(spins, GamePreferences.getSpinnerDefault());
                continue;
            }
            tap("btnLevelUpCollect");
            device.waitMs(2000);
            // Collecting uses one spin; a reward under 10 goes to diamonds and 10 or more to
            // coins, so 5 adds five diamonds and 500 adds 500 coins.
            assertEquals(spins - 1, GamePreferences.getSpinnerDefault());
            assertEquals(coins + (reward < 10 ? 0 : reward), GamePreferences.getCoins());
            assertEquals(diamonds + (reward < 10 ? reward : 0), GamePreferences.getDiamondCount());
        }
    }

    @Test
    public void hiLoPaysARightCallAndEndsOnAWrongOne() {
        Minigames hub = openGame("play_hilo");
        HiLoGame hiLo = hub.hiLoGame;
        assertEquals(4, GamePreferences.getDiamondCount());
        // With 7H showing and 9C planted as the next card, a call of high is right.
        hiLo.current.setCard("7H");
        hiLo.deck.add(0, card("9C"));
        tap("btn_high");
        assertEquals(50000 + HiLoGame.HILO_PRIZE, GamePreferences.getCoins());
        assertFalse(shown(R.id.frm_stover));

        // 4D is lower than the 9C now showing, so the same call is wrong: no prize, and the
        // game-over frame appears.
        hiLo.deck.add(0, card("4D"));
        tap("btn_high");
        assertEquals(50000 + HiLoGame.HILO_PRIZE, GamePreferences.getCoins());
        assertTrue(shown(R.id.frm_stover));
        // Ending the round returns to the hub's main layout and drops the saved Hi-Lo state.
        tap("btn_over");
        device.waitMs(1000);
        assertTrue(shown(R.id.linearMain));
        assertFalse(GamePreferences.isMinigamesSaved());
    }

    @Test
    public void scratchingACardPastSeventyPercentPaysItsAmount() {
        Minigames hub = openGame("play_shere");
        assertEquals(4, GamePreferences.getDiamondCount());
        // Takes the first card if it holds a nonzero amount, otherwise the second; the views are
        // named sc1 to sc5, one above the list index.
        int index = ScratchCardScreen.list.get(0).getKey() != 0 ? 0 : 1;
        int amount = ScratchCardScreen.list.get(index).getKey();
        scratch("sc" + (index + 1));
        assertEquals(50000 + amount, GamePreferences.getCoins());
        device.waitMs(1200);
        // After the payout the play button comes back, and a new round costs a second diamond.
        assertTrue(shown(R.id.play_scratch));
        tap("play_scratch");
        assertEquals(3, GamePreferences.getDiamondCount());
    }

    private void scratch(String ref) {
        View card = device.find(ref);
        // Five edge-to-edge swipes, one pixel inside each side, at 10, 30, 50, 70 and 90 percent
        // of the card's height, each in 8 steps.
        for (int row = 1; row < 10; row += 2) {
            float y = card.getHeight() * row / 10f;
            device.swipe(card, 1, y, card.getWidth() - 1, y, 8);
        }
    }

    @Test
    public void upDownPaysTwiceTheBetOnAWinAndKeepsItOnALoss() {
        Minigames hub = openGame("play_up_down");
        CanastaBoard board = hub.upDownGame;
        // AS as the first dealt card wins with the iv_glow_ato6 option; the bet of 100 is taken
        // when the card is dealt, and COLLECT pays twice that.
        board.myDeal.get(0).setCard("AS");
        tap("iv_glow_ato6");
        tap("blind_card");
        device.waitMs(2500);
        assertEquals(50000 - 100, GamePreferences.getCoins());
        tap("btnCollect");
        device.waitMs(2000);
        assertEquals(50000 - 100 + 200, GamePreferences.getCoins());

        // 9C with the same option loses: the 100 stays taken and nothing is paid.
        board.myDeal.get(0).setCard("9C");
        tap("iv_glow_ato6");
        tap("blind_card");
        device.waitMs(6000);
        // The loss banner has come and gone (LostDelayRunnable -> LostDismissListener) and the board is open again.
        assertFalse(shown(R.id.frm_black) || shown(R.id.lin_popup));
        // After a loss the option is cleared to -1 and the blind card can be tapped again.
        assertEquals(-1, board.LIMIT_OPTION);
        assertEquals(50000 - 100 + 200 - 100, GamePreferences.getCoins());
        assertTrue(device.top().findViewById(R.id.blind_card).isEnabled());
    }

    @Test
    public void roundsCostADiamondAndAnOpenHiLoRoundResumesFree() {
        GamePreferences.setDiamondCount(1);
        openGame("play_hilo");
        assertEquals(0, GamePreferences.getDiamondCount());
        tap("btnClose");
        assertTrue(GamePreferences.isMinigamesSaved());
        // Closing mid-round saves the round and relabels the hub button, spaces included.
        assertEquals(" Resume ", ((TextView) device.find("txt_playhilo")).getText().toString());
        tap("play_hilo");
        device.waitMs(1000);
        assertEquals(0, GamePreferences.getDiamondCount());
        assertFalse(GamePreferences.isMinigamesSaved());
        tap("btnClose");
        // With no diamonds left, a new scratch round sends the user to the coin market instead.
        tap("play_shere");
        assertTrue(device.top() instanceof CoinMarket);
        assertEquals(0, GamePreferences.getDiamondCount());
    }

    @Test
    public void onlyTheScratchedCardPaysAndOnlyOnceARound() {
        openGame("play_shere");
        int zero = 0;
        // Finds the first card worth nothing; one must exist, or get() runs past the list.
        while (ScratchCardScreen.list.get(zero).getKey() != 0) {
            zero++;
        }
        scratch("sc" + (zero + 1));
        assertEquals("sc" + (zero + 1), ScratchCardScreen.TAG);
        assertEquals(50000, GamePreferences.getCoins());
        // The next card, wrapping after sc5: a blank at index 4 scratches sc5 and then sc1. It
        // still pays nothing, since one card pays once a round.
        scratch("sc" + ((zero + 1) % 5 + 1));
        assertEquals(50000, GamePreferences.getCoins());
    }

    @Test
    public void betStaysOnItsLadderAndNeedsAnOptionAndTheCoins() {
        CanastaBoard board = openGame("play_up_down").upDownGame;
        // Minus at the bottom rung keeps the bet at 100, and 18 taps on plus reach and hold the
        // 10000 top.
        tap("iv_minus");
        assertEquals(100, board.betChips[board.SelectedLimit]);
        for (int i = 0; i < 18; i++) {
            tap("iv_plus");
        }
        assertEquals(10000, board.betChips[board.SelectedLimit]);
        // Dealing with no option chosen takes nothing and leaves the option unset.
        tap("blind_card");
        assertEquals(50000, GamePreferences.getCoins());
        assertEquals(-1, board.LIMIT_OPTION);

        // A 10000 bet with only 5000 coins is refused even with an option chosen: no coins are
        // taken and no cards are dealt.
        GamePreferences.setCoins(5000);
        tap("iv_glow_7");
        tap("blind_card");
        assertEquals(5000, GamePreferences.getCoins());
        assertTrue(board.cards.isEmpty());
    }
}
