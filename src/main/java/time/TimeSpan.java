/*
 * Holds a duration as four int parts and converts them to milliseconds.
 */
package time;

/** A duration in days, hours, minutes and seconds. */
public class TimeSpan {
    public int days, hours, minutes, seconds;

    public TimeSpan(int days, int hours, int minutes, int seconds) {
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public long getTotalMillis() {
        // Widened to long first; 1d 2h 3m 4s gives 93784000.
        return (((days * 24L + hours) * 60L + minutes) * 60L + seconds) * 1000L;
    }
}
