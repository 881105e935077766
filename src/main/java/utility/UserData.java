/*
 * Keeps one player's seat, name, id, coins, avatar background, picture and cards, tied to the
 * name, coin and avatar views handed in at construction. Setters that touch views update them at
 * once. Seat 0 differs in two ways: its coin updates are also written to GamePreferences, and its
 * avatar background is never applied to the view.
 */
package utility;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class UserData {
    private int seat;
    private String userName = "";
    /**
     * userId stays null until setUserId is called, while userName starts out empty.
     */
    private String userId;
    /**
     * Starts as an empty list. setCards swaps in the caller's own list, so later changes the
     * caller makes show up here.
     */
    private ArrayList<Card> cards;
    private long coins = 0;
    private int avatarBackground = 0;
    /**
     * The player's own picture as Base64 text, or null when the player shows a built-in avatar.
     */
    private String profileImage;

    private final TextView nameView;
    private final TextView coinsView;
    private final ImageView avatarView;

    public UserData(int seat, ImageView avatarView, TextView nameView, TextView coinsView) {
        this.seat = seat;
        this.cards = new ArrayList<>();
        this.nameView = nameView;
        this.coinsView = coinsView;
        this.avatarView = avatarView;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public TextView getCoinsView() {
        return coinsView;
    }

    public long getCoins() {
        return coins;
    }

    public int getAvatarBackground() {
        return avatarBackground;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getUserId() {
        return userId;
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public String getUserName() {
        return userName;
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }

    /**
     * Changes only the field; unlike updateCoins, it neither refreshes the coin text nor writes to
     * GamePreferences.
     */
    public void setCoinsValue(long coins) {
        this.coins = coins;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public void updateCoins(long value) {
        this.coins = value;
        coinsView.setText(AppUtils.formatCompact(false, coins));
        if (seat == 0) {
            GamePreferences.setCoins(coins);
        }
    }

    public void setAvatarBackground(int avatarBackground) {
        this.avatarBackground = avatarBackground;
        // Seat 0 still records the value, so getAvatarBackground returns it, but its view is left
        // unchanged.
        if (seat != 0) avatarView.setBackgroundResource(avatarBackground);
    }

    public void setUserId(String userid) {
        this.userId = userid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        nameView.setText(userName);
    }

    @Override
    public String toString() {
        return "UserData{UserName='" + userName +
                "', Coins=" + coins +
                ", Seat=" + seat +
                ", Cards=" + cards +
                "}";
    }
}
