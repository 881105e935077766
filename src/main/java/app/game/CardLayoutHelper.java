package app.game;

import android.widget.FrameLayout;

import utility.AppUtils;
import utility.Card;
import utility.FrameOfCards;
import utility.GameState;

import java.util.ArrayList;

/**
 * Computes the positions of melds inside a container.
 * Shrinks the melds and splits them into up to three rows when they do not fit in one.
 */
class CardLayoutHelper {

    private final FrameLayout container;
    private final int handType;
    private float scale;
    private float usedWidth;

    private final int cardOverlap;
    private final int cardSpacing;

    /**
     * scale and usedWidth are working state overwritten by every fit and layout step. They are
     * only meaningful in the order layoutCards calls them.
     */
    CardLayoutHelper(FrameLayout container, float cardScale, int handType) {
        this.container = container;
        this.scale = cardScale;
        this.handType = handType;
        // Overlap and spacing come from the 719-tall reference and are computed once. They do not
        // shrink with the card scale.
        this.cardOverlap = scaledDimension(16);
        this.cardSpacing = scaledDimension(7);
    }

    /** Sizes the melds from {@code from} up to {@code to} and sums their widths. */
    private void layoutRange(int from, int to, ArrayList<HandView> melds) {
        usedWidth = 0;
        for (int i = from; i < to; i++) {
            HandView frame = melds.get(i);
            frame.setLayoutParams(layoutCard(frame));
            usedWidth += frame.getFramewidth() + cardSpacing;
        }
    }

    /** Sizes the melds from {@code from} to the end of the list and sums their widths. */
    private void layoutFrom(int from, ArrayList<HandView> melds) {
        usedWidth = 0;
        for (int i = from; i < melds.size(); i++) {
            HandView frame = melds.get(i);
            frame.setLayoutParams(layoutCard(frame));
            usedWidth += frame.getFramewidth() + cardSpacing;
        }
    }

    private FrameLayout.LayoutParams layoutCard(HandView frame) {
        // Width is one scaled card plus one overlap per extra card. Card width 100, scale 0.68,
        // overlap 24 and 5 cards give 68 + 4 × 24 = 164.
        frame.setFramewidth(scaledSize()[0] + (frame.getCards().size() - 1) * cardOverlap);
        frame.setFrameheight(scaledSize()[1]);
        return new FrameLayout.LayoutParams((int) frame.getFramewidth(), (int) frame.getFrameheight());
    }

    /** Unscaled card width and height. */
    private float[] baseSize() {
        return new float[]{GameState.cardWidth, GameState.cardHeight};
    }

    /** Card width and height after applying the current scale. */
    private float[] scaledSize() {
        return new float[]{baseSize()[0] * scale, baseSize()[1] * scale};
    }

    /** Difference between the unscaled and the scaled card width/height. */
    private float[] overlapOffset() {
        // Scaling pivots on the view centre by default, so a scaled card's visible edge moves in
        // by half this difference. computeStartCoords subtracts that half so the visible edge
        // lands on the meld's position.
        float[] base = baseSize();
        float[] scaled = scaledSize();
        return new float[]{base[0] - scaled[0], base[1] - scaled[1]};
    }

    private int scaledDimension(int baseValue) {
        return (AppUtils.getInstance().screenHeight * baseValue) / 719;
    }

    /**
     * Tries laying out all melds in a single row at 0.68x. If they do not fit,
     * retries at a smaller scale.
     *
     * @param melds list of hand views to position
     * @return the index where the second row starts, or 0 if all fit in one row
     */
    private int fitOneRow(ArrayList<HandView> melds) {
        // The static FrameOfCards scale is also written, so HandView animates cards at the size
        // chosen here. Scales step down from 0.68 to 0.4 to 0.26.
        usedWidth = 0;
        if (handType == 2 || handType == 0) {
            scale = 0.68f;
            FrameOfCards.sideCardScale = 0.68f;
        } else {
            scale = 0.68f;
            FrameOfCards.cardScale = 0.68f;
        }

        for (int i = 0; i < melds.size(); i++) {
            HandView frame = melds.get(i);
            frame.setLayoutParams(layoutCard(frame));
            usedWidth += frame.getFramewidth() + cardSpacing;
            if (usedWidth > container.getWidth()) {
                usedWidth -= frame.getFramewidth();
                return fitSmallRow(melds);
            }
        }
        return 0;
    }

    /**
     * Tries laying out all melds at a smaller scale (0.4x).
     *
     * @return the index where overflow starts, or 0 if all fit
     */
    private int fitSmallRow(ArrayList<HandView> melds) {
        usedWidth = 0;
        if (handType == 2 || handType == 0) {
            scale = 0.4f;
            FrameOfCards.sideCardScale = 0.4f;
        } else {
            scale = 0.4f;
            FrameOfCards.cardScale = 0.4f;
        }

        // If even the first meld overflows, 0 is returned, the same value that means everything
        // fits.
        for (int i = 0; i < melds.size(); i++) {
            HandView frame = melds.get(i);
            frame.setLayoutParams(layoutCard(frame));
            usedWidth += frame.getFramewidth() + cardSpacing;
            if (usedWidth > container.getWidth()) {
                usedWidth -= frame.getFramewidth() + cardSpacing;
                // usedWidth keeps the melds before i with their spacing, and layoutCards centres
                // the first row on it.
                return i;
            }
        }
        return 0;
    }

    /**
     * Sizes all melds at a smaller scale (0.26x) and tries fitting the melds
     * from {@code startIndex} in a second row.
     *
     * @return the index where the third row would start, or 0 if all fit in two rows
     */
    private int fitTwoRows(ArrayList<HandView> melds, int startIndex) {
        usedWidth = 0;
        if (handType == 2 || handType == 0) {
            scale = 0.26f;
            FrameOfCards.sideCardScale = 0.26f;
        } else {
            scale = 0.26f;
            FrameOfCards.cardScale = 0.26f;
        }

        // All melds are resized at 0.26 so the rows share one height, but only melds from
        // startIndex are measured.
        for (int i = 0; i < melds.size(); i++) {
            HandView frame = melds.get(i);
            frame.setLayoutParams(layoutCard(frame));
            if (i >= startIndex) {
                usedWidth += frame.getFramewidth() + cardSpacing;
                if (usedWidth > container.getWidth()) {
                    usedWidth -= frame.getFramewidth();
                    return i;
                }
            }
        }
        return 0;
    }

    /** Returns the x or y coordinate of each card in the given meld. */
    float[] computeStartCoords(HandView frame, boolean horizontal) {
        ArrayList<Card> cards = frame.getCards();
        float[] coords = new float[cards.size()];
        int[] loc = new int[2];
        frame.getLocationInWindow(loc);
        float hOff = overlapOffset()[0] / 2.0f;
        float vOff = overlapOffset()[1] / 2.0f;

        for (int i = 0; i < cards.size(); i++) {
            if (horizontal) {
                coords[i] = loc[0] - hOff + (i * cardOverlap);
            } else {
                // All cards of a meld share one y coordinate.
                coords[i] = loc[1] - vOff;
            }
        }
        return coords;
    }

    /**
     * Lays out all melds and returns the window position
     * of each meld.
     */
    ArrayList<CardPosition> layoutCards(ArrayList<HandView> melds) {
        ArrayList<CardPosition> positions = new ArrayList<>();

        int row2Start = fitOneRow(melds);
        // Removes the spacing after the last meld. Widths 100 and 120 with spacing 10 accumulate
        // to 240, which becomes 230.
        usedWidth -= cardSpacing;

        int[] loc = new int[2];
        container.getLocationInWindow(loc);
        // getWidth() / 2 is integer division before the float conversion, so a width of 1001 gives
        // 500.
        float halfW = container.getWidth() / 2;
        float halfH = container.getHeight() / 2;

        float startX = (loc[0] + halfW) - (usedWidth / 2.0f);
        float startY = 0;
        float rowGap = 0;
        float row2X = 0;
        int row3Start = 0;

        if (row2Start == 0) {
            // A single row is centred vertically on the first meld's height. An empty list throws
            // here.
            startY = (loc[1] + halfH) - (melds.get(0).getFrameheight() / 2.0f);
        } else {
            layoutFrom(row2Start, melds);
            usedWidth -= cardSpacing;
            row2X = (loc[0] + halfW) - (usedWidth / 2.0f);
            // Two rows get three equal gaps. Height 300 and card height 100 give gaps of 33.3,
            // with rows at +33.3 and +166.7.
            rowGap = (container.getHeight() - (scaledSize()[1] * 2.0f)) / 3.0f;
            startY = loc[1] + rowGap;

            // When the second row overflows, everything shrinks to 0.26 and a third row is tried.
            // The third row's width is never checked.
            if (usedWidth > container.getWidth()) {
                row3Start = fitTwoRows(melds, row2Start);
                if (row3Start != 0) {
                    layoutRange(0, row2Start, melds);
                    usedWidth -= cardSpacing;
                    startX = (loc[0] + halfW) - (usedWidth / 2.0f);

                    layoutRange(row2Start, row3Start, melds);
                    usedWidth -= cardSpacing;
                    row2X = (loc[0] + halfW) - (usedWidth / 2.0f);

                    layoutFrom(row3Start, melds);
                    usedWidth -= cardSpacing;
                    // Three rows get four equal gaps.
                    rowGap = ((container.getHeight() - (scaledSize()[1] * 3.0f)) / 4.0f);
                } else {
                    layoutRange(0, row2Start, melds);
                    usedWidth -= cardSpacing;
                    startX = (loc[0] + halfW) - (usedWidth / 2.0f);

                    layoutFrom(row2Start, melds);
                    usedWidth -= cardSpacing;
                    row2X = (loc[0] + halfW) - (usedWidth / 2.0f);
                    rowGap = (container.getHeight() - (scaledSize()[1] * 2.0f)) / 3.0f;
                }
                startY = loc[1] + rowGap;
            }
        }

        float xAccum = 0;
        for (int i = 0; i < melds.size(); i++) {
            positions.add(new CardPosition());

            // A row3Start of 0 means there is no third row. xAccum restarts at the first meld of
            // each row.
            if (i >= row3Start && row3Start != 0) {
                // Third row
                startX = (loc[0] + halfW) - (usedWidth / 2.0f);
                startY = loc[1] + scaledSize()[1] * 2.0f + rowGap * 3.0f;
                positions.get(positions.size() - 1).top = startY;
                if (i == row3Start) {
                    positions.get(positions.size() - 1).left = startX;
                    xAccum = 0;
                } else {
                    xAccum += melds.get(i - 1).getFramewidth() + cardSpacing;
                    positions.get(positions.size() - 1).left = startX + xAccum;
                }
            } else if (i < row2Start || row2Start == 0) {
                // First row
                positions.get(positions.size() - 1).top = startY;
                if (i == 0) {
                    positions.get(positions.size() - 1).left = startX;
                } else {
                    xAccum += melds.get(i - 1).getFramewidth() + cardSpacing;
                    positions.get(positions.size() - 1).left = startX + xAccum;
                }
            } else {
                // Second row
                startY = loc[1] + scaledSize()[1] + rowGap * 2.0f;
                positions.get(positions.size() - 1).top = startY;
                if (i == row2Start) {
                    positions.get(positions.size() - 1).left = row2X;
                    xAccum = 0;
                } else {
                    xAccum += melds.get(i - 1).getFramewidth() + cardSpacing;
                    positions.get(positions.size() - 1).left = row2X + xAccum;
                }
            }
        }

        return positions;
    }

    float getScale() {
        return scale;
    }

    /**
     * Fields are boxed Floats, initialised so that reading them never unboxes null.
     */
    static class CardPosition {
        Float top = 0.0f;
        Float left = 0.0f;
    }
}
