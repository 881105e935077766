/*
 * Holds a serializable snapshot of player statistics. A float level and four long counters are
 * fixed by the constructor. Two lists start empty and are filled on demand from GamePreferences:
 * initPairs appends three IntPairs, and loadEntries appends one StatEntry per catalog item with a
 * positive stored value. Neither loader clears its list, so calling one twice duplicates its
 * items.
 */
package app.game;

import java.io.Serializable;
import java.util.ArrayList;

import utility.GamePreferences;
import utility.ItemCatalog;

public class UserProfile implements Serializable {
    /**
     * Appended to only by initPairs, three items per call, and never cleared.
     */
    private final ArrayList<IntPair> pairs = new ArrayList<>();
    /**
     * Appended to only by loadEntries, in catalog order.
     */
    private final ArrayList<StatEntry> entries = new ArrayList<>();
    float level;
    long highScore;
    long bestWave;
    long totalTime;
    long totalCount;

    public UserProfile(float level, long highScore, long bestWave, long totalTime, long totalCount) {
        this.level = level;
        this.highScore = highScore;
        this.bestWave = bestWave;
        this.totalTime = totalTime;
        this.totalCount = totalCount;
    }

    private void addPair(int index, int count) {
        this.pairs.add(new IntPair(index, count));
    }

    private void addEntry(String title, String iconName, int image, int score) {
        this.entries.add(new StatEntry(title, iconName, image, score));
    }

    public void initPairs() {
        // The order of these three calls fixes which pair sits at index 0, 1 and 2 of getPairs.
        addPair(GamePreferences.getChipLevel(), GamePreferences.getFrameCount());
        addPair(GamePreferences.getSpinnerFlag(), GamePreferences.getBonusCount());
        addPair(GamePreferences.getPointsLevel(), GamePreferences.getSpinLevel());
    }

    // Adds an entry for every catalog item whose stored value is positive.
    public void loadEntries() {
        // Indexes itemTitles, itemPriceLabels and itemIcons with the same i, so each must be at
        // least as long as itemImageNames or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ItemCatalog.itemImageNames.length; i++) {
            if (GamePreferences.getIntByKey(ItemCatalog.itemImageNames[i]) > 0) {
                // A stored value of 3 yields an entry with count 3, while 0 or a negative value is
                // skipped. The price label lands in the entry's label field and the icon in its
                // index field.
                addEntry(ItemCatalog.itemTitles[i], ItemCatalog.itemPriceLabels[i], ItemCatalog.itemIcons[i], GamePreferences.getIntByKey(ItemCatalog.itemImageNames[i]));
            }
        }
    }

    public long getBestWave() {
        return this.bestWave;
    }

    public long getTotalTime() {
        return this.totalTime;
    }

    public long getTotalCount() {
        return this.totalCount;
    }

    public long getHighScore() {
        return this.highScore;
    }

    /**
     * Returns the live list, so changes made by a caller show up in this profile.
     */
    public ArrayList<StatEntry> getEntries() {
        return this.entries;
    }

    public float getLevel() {
        return this.level;
    }

    public ArrayList<IntPair> getPairs() {
        return this.pairs;
    }

    @Override // java.lang.Object
    public String toString() {
        // Leaves out totalTime, totalCount and entries.
        return "UserProfileInfo_Multi{list=" + this.pairs + ", lv=" + this.level + ", hcl=" + this.highScore + ", bhw=" + this.bestWave + '}';
    }

    /**
     * Only UserProfile can construct one, but its public fields stay mutable afterwards.
     */
    public static class IntPair implements Serializable {
        public int first;
        public int second;

        private IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class StatEntry implements Serializable {
        public String name;
        public String label;
        public int index;
        public int count;

        private StatEntry(String name, String ptnname, int index, int count) {
            this.name = name;
            this.label = ptnname;
            this.index = index;
            this.count = count;
        }
    }
}
