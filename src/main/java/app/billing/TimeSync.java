/*
 * Gives one shared instance that returns the wall-clock time in milliseconds straight from the
 * system clock.
 */
package app.billing;

public class TimeSync {
    private static final TimeSync instance = new TimeSync();

    public static TimeSync getInstance() {
        return instance;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
