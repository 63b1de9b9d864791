/*
 * Subclasses PeriodicTimer with a 1000 ms interval and an onTick that counts into ticks. The tests
 * advance the main looper's clock with idleFor and compare the count after each step.
 */
package app.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The repeating timer: one tick per interval, whether it runs at once or not; stop ends it, start resumes it. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicTimerTest {

    private int ticks;

    private PeriodicTimer timer(boolean runImmediately) {
        return new PeriodicTimer(1000, runImmediately, null) {
            @Override
            public void onTick() {
                ticks++;
            }
        };
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aTimerRunningAtOnceTicksOncePerIntervalUntilStopped() {
        PeriodicTimer timer = timer(true);
        timer.start();
        // Zero milliseconds runs only the work due now, which is the immediate first tick.
        idleFor(0);
        assertEquals(1, ticks);
        idleFor(3000);
        // Three more seconds add the ticks at 1000, 2000 and 3000 ms, giving 1 + 3 = 4.
        assertEquals(4, ticks);
        // Calling start on a running timer adds no extra tick: one more second gives only 5.
        timer.start();
        idleFor(1000);
        assertEquals(5, ticks);

        timer.stop();
        idleFor(5000);
        assertEquals(5, ticks);
        timer.start();
        idleFor(1000);
        // After a stop, start with runImmediately ticks at once and again a second later: 5 + 2 =
        // 7.
        assertEquals(7, ticks);
        timer.stop();
    }

    @Test
    public void aDelayedTimerFirstTicksAfterOneInterval() {
        PeriodicTimer timer = timer(false);
        timer.start();
        idleFor(999);
        assertEquals(0, ticks);
        // By 2500 ms in total, the ticks fall at 1000 and 2000 ms, so the count is 2.
        idleFor(1501);
        assertEquals(2, ticks);
        timer.stop();
    }
}
