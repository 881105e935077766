/*
 * Lays out the meld borders of one side inside a single FrameLayout and returns the window
 * position of each border and of each card in it. computePositions drives the work: it tries one
 * row at scale 0.68, then up to two rows at 0.4, then up to three rows at 0.26. Each border is
 * sized through buildLayoutParams, and the widths are summed in runningWidth, which each helper
 * resets and the next step reads to centre the row just measured. Each fit step also writes its
 * scale into FrameOfCards.cardScale (seats 0 and 2) or sideCardScale (other seats). Positioners
 * later built in animateCards receive that value as their scale for computeStartPositions.
 */
package utility;

import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Works out where each meld border lands on the table.
 */
class CardPositioner {

    private final FrameLayout frame;
    /**
     * Starts as the constructor value, and each fit step overwrites it with 0.68, 0.4 or 0.26.
     * getScaledSize reads it on every call, so all sizes depend on which step ran last.
     */
    private float scale;
    private final int playerSide;
    private float runningWidth;          // accumulated width on the current row
    private final int cardOverlap;       // horizontal offset between adjacent cards
    private final int cardGap;           // gap between adjacent borders

    CardPositioner(FrameLayout frame, float scale, int playerSide) {
        this.frame = frame;
        this.scale = scale;
        this.playerSide = playerSide;
        // Both spacings scale with screen height against a 719-pixel reference. For example, on a
        // 1438-pixel screen cardOverlap is 14*1438/719 = 28 and cardGap is 7*1438/719 = 14.
        cardOverlap = scaleByScreenHeight(14);
        cardGap = scaleByScreenHeight(7);
    }

    /**
     * Lay out borders from start to end (exclusive) and record their combined width.
     */
    private void layoutRange(int start, int end, ArrayList<FrameOfCards> borders) {
        // Each border adds its width plus one gap, so afterwards runningWidth carries one trailing
        // gap, which every caller removes with runningWidth -= cardGap before centring.
        runningWidth = 0;
        for (int i = start; i < end; i++) {
            FrameOfCards border = borders.get(i);
            border.setLayoutParams(buildLayoutParams(border));
            runningWidth += border.getFramewidth() + cardGap;
        }
    }

    /**
     * Same as layoutRange with the end fixed at the list size; used to measure the last row.
     */
    private void layoutFrom(int start, ArrayList<FrameOfCards> borders) {
        runningWidth = 0;
        for (int i = start; i < borders.size(); i++) {
            FrameOfCards border = borders.get(i);
            border.setLayoutParams(buildLayoutParams(border));
            runningWidth += border.getFramewidth() + cardGap;
        }
    }

    /**
     * Build layout params for a border and update its meld bounds.
     * frameWidth is one card width plus the offset of each further card,
     * and frameHeight is a single card height.
     */
    private FrameLayout.LayoutParams buildLayoutParams(FrameOfCards border) {
        // Example: base width 100 at scale 0.4 gives 40, and a 4-card border with cardOverlap 28
        // is 40 + 3*28 = 124 wide, since each card after the first shows only cardOverlap pixels.
        // With no cards the width is one card minus one overlap.
        border.setFramewidth(getScaledSize()[0] + (border.cards.size() - 1) * cardOverlap);
        border.setFrameheight(getScaledSize()[1]);
        // The float sizes are truncated to whole pixels for the view, while getFramewidth keeps
        // the unrounded value used in the row sums.
        return new FrameLayout.LayoutParams((int) border.getFramewidth(), (int) border.getFrameheight());
    }

    private float[] getBaseSize() {
        float frameWidth = GameState.cardWidth;
        float frameHeight = GameState.cardHeight;
        return new float[]{frameWidth, frameHeight};
    }

    private float[] getScaledSize() {
        // Reads GameState's card size and the current scale at call time, so it changes as soon as
        // a fit step sets a new scale.
        return new float[]{getBaseSize()[0] * scale, getBaseSize()[1] * scale};
    }

    private float[] getSizeDifference() {
        float[] base = getBaseSize();
        float[] scaled = getScaledSize();
        // Positive when scaled down. Half of it is how far a base-sized view draws inside its
        // bounds when scaled about its centre, which computeStartPositions subtracts.
        return new float[]{base[0] - scaled[0], base[1] - scaled[1]};
    }

    private int scaleByScreenHeight(int value) {
        // Multiplies before the integer division so small values keep precision; the result is
        // truncated toward zero.
        return (AppUtils.getInstance().screenHeight * value) / 719;
    }

    /**
     * Largest scale, tried first.
     */
    private int fitInOneRow(ArrayList<FrameOfCards> borders) {

        runningWidth = 0;
        int maxFrames = 0;
        // Both branches set scale to 0.68; the seat only decides which static FrameOfCards scale
        // receives it.
        if (playerSide == 2|| playerSide == 0) {
            scale = .68f;
            FrameOfCards.cardScale = .68f;
        } else {
            scale = .68f;
            FrameOfCards.sideCardScale = .68f;
        }

        for (int i = 0; i < borders.size(); i++) {
            FrameOfCards border = borders.get(i);
            border.setLayoutParams(buildLayoutParams(border));
            runningWidth += border.getFramewidth() + cardGap;
            // On the first overflow the whole list is redone at 0.4, and fitWithSmallerScale
            // resets runningWidth, so its sums replace these.
            if (runningWidth > frame.getWidth()) {
                runningWidth -= border.getFramewidth();
                return fitWithSmallerScale(borders);
            }
        }
        // Returning 0 means every border fits on one row at 0.68, and runningWidth then holds that
        // row's width plus one trailing gap.
        return maxFrames;
    }

    /**
     * Returns how many borders fit on the first row at 0.4, which is also the index where the
     * second row starts. It returns 0 when all borders fit on one row, and also when the first
     * border alone overflows.
     */
    private int fitWithSmallerScale(ArrayList<FrameOfCards> borders) {

        runningWidth = 0;
        int maxFrames = 0;
        if (playerSide == 2|| playerSide == 0) {
            scale = 0.4f;
            FrameOfCards.cardScale = 0.4f;
        } else {
            scale = 0.4f;
            FrameOfCards.sideCardScale = 0.4f;
        }

        for (int i = 0; i < borders.size(); i++) {
            FrameOfCards border = borders.get(i);
            border.setLayoutParams(buildLayoutParams(border));
            runningWidth += border.getFramewidth() + cardGap;
            if (runningWidth > frame.getWidth()) {
                // Removing the overflowing border and its gap leaves runningWidth as the first
                // row's width with one trailing gap, as the caller expects.
                runningWidth -= border.getFramewidth() + cardGap;
                maxFrames = i;
                return maxFrames;
            }
        }

        return maxFrames;
    }

    /**
     * Sizes every border at 0.26 but sums only those from startCount on, so the first row keeps
     * the split found at 0.4. Returns the index where a third row must start, or 0 when the rest
     * fits on a second row.
     */
    private int fitRowsFrom(ArrayList<FrameOfCards> borders, int startCount) {

        runningWidth = 0;
        int maxFrames = 0;
        if (playerSide == 2|| playerSide == 0) {
            scale = 0.26f;
            FrameOfCards.cardScale = 0.26f;
        } else {
            scale = 0.26f;
            FrameOfCards.sideCardScale = 0.26f;
        }

        for (int i = 0; i < borders.size(); i++) {
            FrameOfCards border = borders.get(i);
            // Borders before startCount are still resized, so all rows share the 0.26 size.
            border.setLayoutParams(buildLayoutParams(border));
            if (i >= startCount) {
                runningWidth += border.getFramewidth() + cardGap;
                if (runningWidth > frame.getWidth()) {
                    runningWidth -= border.getFramewidth();
                    maxFrames = i;
                    return maxFrames;
                }
            }
        }

        return maxFrames;
    }

    /**
     * Returns one window coordinate per card of the border. X steps right by cardOverlap, e.g. a
     * border at x=100 with diffX 30 and overlap 28 gives 70, 98, 126, while Y is the same for
     * every card.
     */
    float[] computeStartPositions(FrameOfCards frameHolder, boolean isX) {
        ArrayList<Card> cards = frameHolder.getCards();
        float[] positions = new float[cards.size()];
        int[] location = {0, 0};
        frameHolder.getLocationInWindow(location);

        // Half the shrink from base to scaled size is subtracted, so a base-sized card scaled
        // about its centre draws its corner on the border's corner.
        float diffX = (getSizeDifference())[0] / 2;
        float diffY = (getSizeDifference())[1] / 2;

        for (int x=0;x<cards.size();x++) {
            if (isX) {
                positions[x] = (float)location[0] - diffX + cardOverlap*x;
            } else {

                positions[x] =(float) location[1] - diffY;

            }
        }
        return positions;
    }

    /**
     * Places the borders in up to three centred rows, shrinking the scale as needed.
     */
    ArrayList<Position> computePositions(ArrayList<FrameOfCards> borders) {
        ArrayList<Position> positions = new ArrayList<>();

        // maxFrames is the first index of the second row, or 0 for a single row. The call also
        // fixes the scale behind every size read below.
        int maxFrames = fitInOneRow(borders);
        // Drops the trailing gap so runningWidth is the first row's true width for centring.
        runningWidth -= cardGap;

        int[] location = {0, 0};
        frame.getLocationInWindow(location);
        // getWidth()/2 is integer division done before the float conversion, so an odd width loses
        // half a pixel.
        float width2 = frame.getWidth() / 2;
        float height2 = frame.getHeight() / 2;
        // Centres the row: frame left + half frame width - half row width. For example, a
        // 1000-wide frame at x=0 with a 600-wide row starts at 200.
        float startX = (float) location[0] + width2 - runningWidth / 2;
        float startX2 = 0;
        float startY2 = 0;
        int maxFrames2 = 0;
        // The single-row default is vertically centred on the first border's height. borders must
        // hold at least one border, since get(0) throws on an empty list.
        float startY = (float) location[1] + height2 - borders.get(0).getFrameheight() / 2;
        if (maxFrames != 0) {
            // Measures only the second row so that startX2 centres it; the first row was already
            // measured at 0.4.
            layoutFrom(maxFrames, borders);
            runningWidth -= cardGap;

            startX2 = (float) location[0] + width2 - runningWidth / 2;
            // Two rows leave three equal vertical gaps. With frame height 300 and card height 60,
            // startY2 is (300-120)/3 = 60, so the rows start at 60 and 180 and 60 pixels remain
            // below.
            startY2 = (frame.getHeight() - getScaledSize()[1] * 2) / 3;
            startY = (float) location[1] + startY2;

            if (runningWidth > frame.getWidth()) {
                // maxFrames2 is where a third row starts, or 0 when the rest fits on one row.
                // Either way every border is now at scale 0.26, so both branches re-measure each
                // row.
                maxFrames2 = fitRowsFrom(borders, maxFrames);
                if (maxFrames2 != 0) {
                    layoutRange(0, maxFrames, borders);
                    runningWidth -= cardGap;
                    startX = (float) location[0] + width2 - runningWidth / 2;

                    layoutRange(maxFrames, maxFrames2, borders);
                    runningWidth -= cardGap;

                    startX2 = (float) location[0] + width2 - runningWidth / 2;
                    // Measured last so runningWidth keeps the third row's width, which the
                    // placement loop reads to centre that row.
                    layoutFrom(maxFrames2, borders);
                    runningWidth -= cardGap;

                    // Three rows leave four equal gaps. Height 300 and card height 40 give
                    // (300-120)/4 = 45, with rows at 45, 130 and 215.
                    startY2 = (frame.getHeight() - getScaledSize()[1] * 3) / 4;
                    startY = (float) location[1] + startY2;
                } else {
                    layoutRange(0, maxFrames, borders);
                    runningWidth -= cardGap;
                    startX = (float) location[0] + width2 - runningWidth / 2;

                    layoutFrom(maxFrames, borders);
                    runningWidth -= cardGap;
                    startX2 = (float) location[0] + width2 - runningWidth / 2;

                    startY2 = (frame.getHeight() - getScaledSize()[1] * 2) / 3;
                    startY = (float) location[1] + startY2;
                }
            }
        }

        float offsetX = 0;
        // Borders are visited in list order, so every first-row border is placed before the later
        // branches overwrite startY and startX.
        for (int i = 0; i < borders.size(); i++) {

            positions.add(new Position());

            // The third-row test comes first because those indices would otherwise also fall into
            // the second-row branch.
            if (i >= maxFrames2 && maxFrames2 != 0) {
                // Third row, centred on its own width.
                startX = (float) location[0] + width2 - runningWidth / 2;
                startY = (float) location[1] + getScaledSize()[1] * 2 + startY2 * 3;
                positions.get(positions.size() - 1).posY = startY;
                if (i == maxFrames2) {
                    positions.get(positions.size() - 1).posX = startX;
                    offsetX = 0;
                } else {
                    // offsetX grows by the previous border's width plus one gap; it was reset to 0
                    // at the row's first border.
                    offsetX += borders.get(i - 1).getFramewidth() + cardGap;
                    positions.get(positions.size() - 1).posX = startX + offsetX;
                }
            } else if (i < maxFrames || maxFrames == 0) {
                positions.get(positions.size() - 1).posY = startY;
                if (i == 0) {
                    positions.get(positions.size() - 1).posX = startX;
                } else {
                    offsetX += borders.get(i - 1).getFramewidth() + cardGap;
                    positions.get(positions.size() - 1).posX = startX + offsetX;
                }
            } else {
                // The second row starts one card height plus two gaps down, matching the spacing
                // chosen above.
                startY = (float) location[1] + getScaledSize()[1] + startY2 * 2;
                positions.get(positions.size() - 1).posY = startY;
                if (i == maxFrames) {
                    positions.get(positions.size() - 1).posX = startX2;
                    offsetX = 0;
                } else {
                    offsetX += borders.get(i - 1).getFramewidth() + cardGap;
                    positions.get(positions.size() - 1).posX = startX2 + offsetX;
                }
            }
        }

        return positions;
    }

    /**
     * After computePositions this is the last fit scale; otherwise it is the constructor value.
     */
    float getScale() {
        return scale;
    }

    /**
     * Boxed coordinates that start at 0 and are filled by computePositions.
     */
    static class Position {
        Float posX = 0f;
        Float posY = 0f;
    }
}
