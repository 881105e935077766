/*
 * Checks two AppUtils helpers under Robolectric: the height and scale derived from a screen size
 * set on the getInstance object, and the short text for coin amounts.
 */
package utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void scalesBaseSizesByTheLandscapeScreenBand() {
        AppUtils screen = AppUtils.getInstance();
        screen.screenWidth = 540;
        screen.screenHeight = 960;
        // 960 / 540 = 1.78 falls in the 1.77-1.89 band: 404 + 63.
        assertEquals(467, screen.getAdjustedHeight());
        // Expects the scale to use the width and the adjusted height: 540 * 100 / 467 gives 115 in
        // integer division.
        assertEquals(540 * 100 / 467, AppUtils.scaleToScreen(100));
    }

    @Test
    public void formatsCoinAmountsCompactly() {
        assertEquals("999", AppUtils.formatCompact(false, 999));
        assertEquals("2.0K", AppUtils.formatCompact(false, 2000));
        assertEquals("12.3K", AppUtils.formatCompact(false, 12345));
        assertEquals("100.05K", AppUtils.formatCompact(false, 100050));
        assertEquals("2.5M", AppUtils.formatCompact(false, 2500000));
        // true asks for the full number with group separators instead of the K/M form.
        assertEquals("123,456", AppUtils.formatCompact(true, 123456));
    }
}
