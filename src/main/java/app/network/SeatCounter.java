/*
 * Holds one static int shared process-wide, starting at zero.
 */
package app.network;

public class SeatCounter {

    public static int count;
}
