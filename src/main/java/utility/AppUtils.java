/*
 * Holds app-wide static settings and helpers: game flags and counters, a shared Activity
 * reference, score formatting, deadline timestamps, recursive view enabling, screen scaling and a
 * network check. formatCompact abbreviates numbers by delegating to formatDecimal, and falls back
 * to formatLongNumber for small values or on an exception. getDateAfterMinutes writes a deadline
 * string that getTimeDifference parses in the same pattern to get the milliseconds left.
 * scaleToScreen reads screenWidth and screenHeight from the eager singleton, so they must be set
 * before any scaling call.
 */
package utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * Two minutes in milliseconds: 120 × 1000 = 120000.
     */
    public static long magicCoinWaitMillis = 120*1000L;
    public static int magicCoinSlot = 0;
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;
    public static long bootValue;
    public static String logTag = "__GD__";
    public static boolean isDebug = false;
    public static int playerCount = 4;

    public static boolean speedMode = false;

    public static float ratioHigh = 1.2f;
    public static float ratioMid = 0.5f;
    public static float ratioLow = 0.35f;
    public static int cardDealtLevel = 0;
    public static int canastaNeeded = 1;
    public static int cardsDrawn = 1;
    public static int targetScore = 5000;
    public static boolean jokerCanasta = false;
    public static boolean pileAlwaysFrozen = false;
    public static boolean ontoCanasta = true;
    public static boolean isVisible = false;
    /**
     * While true, GameStateManager saves a game without marking it as resumable.
     */
    public static boolean levelUnlockBlocked = false;
    public static Typeface typeface;

    public static String formatWithCommas(int number) {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(number);
    }

    /**
     * Zero returns "0" directly; other values get US grouping, so -12345 becomes -12,345.
     */
    private static String formatLongNumber(long number) {
        if (number == 0) {
            return "0";
        }
        return NumberFormat.getNumberInstance(Locale.US).format(number);
    }

    /**
     * Splits number into a whole count of the unit picked by decimalPlaces (0 thousands, 1
     * millions, 2 billions, 3 trillions) and a fraction cut from the remainder by integer
     * division. Digits are truncated, never rounded, and any other decimalPlaces gives "0.0".
     */
    private static String formatDecimal(double number, int decimalPlaces) {
        DecimalFormat df = new DecimalFormat("%.2f");
        String format = "";
        int i;
        double num1, num2, num3;
        // Example 1500: i is 1, the remainder is 500, the divisor is 1000/100 = 10, giving 50,
        // then 5, so "1.5". From 100000 up the divisor is 1, so 123456 keeps two digits: 456
        // becomes 45, giving "123.45".
        if (decimalPlaces == 0) {
            i = (int) (number / 1000);
            num1 = number % 1000;
            num2 = 1000;
            if (number >= 100000) {
                num3 = 1000;
            } else {
                num3 = 100;
            }
            num3 = num2 / num3;
            num3 = num1 / num3;
        } else if (decimalPlaces == 1) {
            i = (int) (number / 1000000);
            num1 = number % 1000000;
            num3 = 10000;
            num3 = num1 / num3;
        } else if (decimalPlaces == 2) {
            i = (int) (number / 1000000000);
            num1 = number % 1000000000;
            num3 = 10000000;
            num3 = num1 / num3;
        } else if (decimalPlaces == 3) {
            i = (int) (number / 1000000000000L);
            num1 = number % 1000000000000L;
            num3 = 10000000000L;
            num3 = num1 / num3;
        } else {
            i = 0;
            num3 = 0;
        }
        // %02d keeps a leading zero, so 100050 prints "100.05", not "100.5".
        format = i + "." + (decimalPlaces == 0 && number >= 100000 ? String.format(Locale.US, "%02d", (int) num3/10) : String.valueOf((int) num3/10));
        return format;
    }

    /**
     * The view is set before its children, and the recursion reaches every descendant of nested
     * ViewGroups.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabledRecursive(vg.getChildAt(i), enabled);
            }
        }
    }

    /**
     * With isPlui, values under one million, negatives included, are grouped by the "#,##,###"
     * pattern without abbreviation. Otherwise the largest unit reached is used. A whole number of
     * units prints through double concatenation, so 2000 gives "2.0K", while 1500 goes to
     * formatDecimal and gives "1.5K".
     */
    public static String formatCompact(boolean isPlui, long number) {
        if (isPlui && number<1000000) {
            double double_s = Double.parseDouble(String.valueOf(number));
            DecimalFormat formatter = new DecimalFormat("#,##,###");
            return formatter.format(double_s);
        }
        try {

            if (number >= 1000000000000L) { // Trillion
                double trillion = number / 1000000000000.0;

                return (trillion * 10) % 10 == 0 ? (trillion * 10) / 10 + "T" : formatDecimal(number, 3) + "T";
            } else if (number >= 1000000000) { // Billion
                double billion = number / 1000000000.0;
                return (billion * 10) % 10 == 0 ? (billion * 10) / 10 + "B" : formatDecimal(number, 2) + "B";
            } else if (number >= 1000000) { // Million
                double million = number / 1000000.0;
                return (million * 10) % 10 == 0 ? (million * 10) / 10 + "M" : formatDecimal(number, 1) + "M";
            } else if (number >= 1000) { // Thousand
                double thousand = number / 1000.0;
                return (thousand * 10) % 10 == 0 ? (thousand * 10) / 10 + "K" : formatDecimal(number, 0) + "K";
            } else { // Less than 1000
                return formatLongNumber(number);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return formatLongNumber(number);
        }
    }

    /**
     * Produces now plus minutesToAdd in the pattern getTimeDifference parses; negative minutes
     * give a past time.
     */
    public static String getDateAfterMinutes(int minutesToAdd) {
        Calendar endDate = Calendar.getInstance();
        Date currentDate = Calendar.getInstance().getTime();
        endDate.setTime(currentDate);

        endDate.add(Calendar.MINUTE, minutesToAdd);
        currentDate = endDate.getTime();

        // HH is the 24-hour field, so a wait that crosses noon or midnight parses back correctly.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        return dateFormatter.format(currentDate.getTime()).toString();
    }

    private static final AppUtils instance = new AppUtils();
    public int screenWidth, screenHeight, baseValue;

    public static String scoreDetailsFileName = "ScoreDetailsCansta", dataFileName = "DataFileCansta";

    public static AppUtils getInstance() {
        return instance;
    }

    /**
     * Multiplies baseValue by screenWidth over getAdjustedHeight(). For 1080 × 2340 the ratio 2.17
     * adds 42, giving 446, so 100 becomes 108000 / 446 = 242 by integer division.
     */
    public static int scaleToScreen(int baseValue) {
        int orientationBasedWidth = AppUtils.getInstance().screenWidth;
        return (orientationBasedWidth * baseValue) / (AppUtils.getInstance().getAdjustedHeight());
    }

    /**
     * Uses float division, so a zero width yields infinity rather than an exception, or NaN when
     * the height is also zero.
     */
    private float getAspectRatio() {
        return (float) screenHeight / screenWidth;
    }

    @SuppressLint("SimpleDateFormat")
    public static long getTimeDifference(String previousDate){
        if (previousDate.isEmpty()) return 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.ENGLISH);
            String currentDate = sdf.format(Calendar.getInstance().getTime());
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.ENGLISH);
            Date currentDateObj = formatter.parse(currentDate);
            Date previousDateObj = formatter.parse(previousDate);
            return previousDateObj.getTime() - currentDateObj.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Adds to a base of 404 an amount that drops by 21 per band, from 231 below ratio 1.0 to 42 at
     * 1.89 and up. A ratio exactly on a boundary, such as 1.12, takes the earlier band; NaN
     * matches none and leaves 404.
     */
    public int getAdjustedHeight() {
        float aspectRatio = getAspectRatio();
        Log.d("TAG", "getScreenSize: " + aspectRatio);
        int baseHeight = 404;
        int adjustment = 0;

        if (aspectRatio < 1.0f) {
            adjustment = 231;
        } else if (aspectRatio >= 1.0f && aspectRatio <= 1.12) {
            adjustment = 210;
        } else if (aspectRatio >= 1.12 && aspectRatio <= 1.23) {
            adjustment = 189;
        } else if (aspectRatio >= 1.23 && aspectRatio <= 1.34) {
            adjustment = 168;
        } else if (aspectRatio >= 1.34 && aspectRatio <= 1.45) {
            adjustment = 147;
        } else if (aspectRatio >= 1.45 && aspectRatio <= 1.56) {
            adjustment = 126;
        } else if (aspectRatio >= 1.56 && aspectRatio <= 1.67) {
            adjustment = 105;
        } else if (aspectRatio >= 1.67 && aspectRatio <= 1.77) {
            adjustment = 84;
        } else if (aspectRatio >= 1.77 && aspectRatio <= 1.89) {
            adjustment = 63;
        } else if (aspectRatio >= 1.89) {
            adjustment = 42;
        }

        return baseHeight + adjustment;
    }

    public int getLayoutType() {
        return 1;
    }

    /**
     * Returns true as soon as any reported network is CONNECTED; a missing service or any
     * exception gives false.
     */
    public boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
