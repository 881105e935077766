/*
 * Holds app-wide static state and lookup tables. These are flags and a multiplier that other code
 * reads and writes, a step count derived from coins, diamonds and a given value, tables of
 * characters and images for drawing numbers in green or red, and parallel tables that describe ten
 * purchasable items.
 */
package utility;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.dorlario.canasta.R;

public class ItemCatalog {
    /**
     * An Activity reference that any code in the app can reach; the annotation silences the lint
     * warning about static context fields.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    public static boolean isShowingDialog = false;
    public static boolean appOpenAdBlocked = false;
    public static boolean isLocked = false;
    public static int multiplier = 1;
    // Number of 3000-unit steps covering the gap to the timer value, rounded up; 0 when out of range
    public static int countStepsToTarget(long currentValue) {
        // Every path below reassigns steps or returns 0, so this starting value of 1 is never
        // returned.
        int steps = 1;
        long limit = (long) GamePreferences.getDiamondCount() * 3000;
        // Example: coins 10000, value 3000 and 3 diamonds give a gap of 7000, which is within
        // 9000; 7000/3000 is 2.33, not whole, so the result is 3. A gap of 6000 gives 2, and a gap
        // of 0 gives 0. With 2 diamonds, the 7000 gap exceeds 6000, so the method returns 0.
        if (limit >= Math.abs(GamePreferences.getCoins() - currentValue)) {
            float amount = (float) Math.abs(GamePreferences.getCoins() - currentValue) / (float) 3000;
            if (amount == Math.round(amount)) {
                steps = (int) amount;
            } else {
                steps = (int) (amount + 1);
            }
        } else {
            return 0;
        }
        return steps;
    }
    /**
     * Each character's index picks the drawable at the same index in greenDigitImages and
     * redDigitImages. All three arrays hold 17 entries in the same order.
     */
    public final static char[] numberChars = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'K', 'M', 'B', 'T', '.', '-', '+'
    };
    public final static int[] greenDigitImages = new int[] {
            R.drawable.tx_0_g,  R.drawable.tx_1_g,  R.drawable.tx_2_g,  R.drawable.tx_3_g,  R.drawable.tx_4_g,
            R.drawable.tx_5_g,  R.drawable.tx_6_g,  R.drawable.tx_7_g,  R.drawable.tx_8_g,  R.drawable.tx_9_g,
            R.drawable.tx_k_g,  R.drawable.tx_m_g,  R.drawable.tx_b_g,  R.drawable.tx_t_g,  R.drawable.tx_dot_g,
            R.drawable.tx_mns_g, R.drawable.tx_pls_g
    };
    // Resources
    public final static int[] redDigitImages = new int[] {
            R.drawable.tx_0_r,  R.drawable.tx_1_r,  R.drawable.tx_2_r,  R.drawable.tx_3_r,  R.drawable.tx_4_r,
            R.drawable.tx_5_r,  R.drawable.tx_6_r,  R.drawable.tx_7_r,  R.drawable.tx_8_r,  R.drawable.tx_9_r,
            R.drawable.tx_k_r,  R.drawable.tx_m_r,  R.drawable.tx_b_r,  R.drawable.tx_t_r,  R.drawable.tx_dot_r,
            R.drawable.tx_mns_r, R.drawable.tx_pls_r
    };

    /**
     * These five arrays are parallel: index i describes one item by name, price label, title,
     * numeric price and icon. The ten items run from cheapest to dearest.
     */
    public static final String[] itemImageNames = new String[]{"itemCamera", "itemRolex", "itemPendent", "itemLimo", "itemyacht", "itemMansion", "itemGolf", "itemJet", "itemisland", "itemShuttle"};
    public static final String[] itemPriceLabels = new String[]{"100 K", "200 K", "400 K", "500 K", "3 M", "5 M", "15 M", "30 M", "50 M", "100 M"};
    public static final String[] itemTitles = new String[]{" Camera ", " Watch", " Pendant", " Limo", " Yacht", " Mansion", " Golf Course", " Private Jet", " Island", " Shuttle"};
    public static final long[] itemPrices = new long[]{100000, 200000, 400000, 500000, 3000000, 5000000, 15000000, 30000000, 50000000,100000000};
    public static final int[] itemIcons = new int[]{R.drawable.icn_camera, R.drawable.icn_rolex, R.drawable.icn_pendant,R.drawable.icn_limo,R.drawable.icn_yacht,R.drawable.icn_mansion,R.drawable.icn_golfcourse,R.drawable.icn_privatejet,R.drawable.icn_island,R.drawable.icn_shuttle};
    public static boolean isBuyingItem =false;
}
