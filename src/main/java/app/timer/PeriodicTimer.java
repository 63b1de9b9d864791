/*
 * Runs a callback repeatedly on the thread that calls start, using an Android Handler bound to
 * that thread's Looper. start creates the Handler if needed and posts tickRunnable. Each run calls
 * onTick and then reposts itself after intervalMillis. stop removes the pending post, clears
 * handler and sets stopped. The runnable checks both under the timer's monitor, so a tick that is
 * already queued does nothing after stop. Exceptions from onTick are logged and do not break the
 * schedule.
 */
package app.timer;

import android.os.Handler;
import android.util.Log;

import logging.LogWriter;

public class PeriodicTimer
{
    private static final String tag = "a";

    public PeriodicTimer(int intervalMillis, boolean runImmediately, LogWriter logger)
    {
        super();

        this.intervalMillis = intervalMillis;
        this.runImmediately = runImmediately;

        synchronized (this)
        {
            // Falls back to a fresh LogWriter, so later calls can use logger without a null check.
            this.logger = logger != null ? logger : new LogWriter();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper and throws a RuntimeException when that
     * thread has none; this reports the failure as false. Ticks later run on that thread.
     */
    public final synchronized boolean createHandler()
    {
        boolean success = false;

        try
        {
            this.handler = new Handler();
            success = true;
        }
        catch (RuntimeException error)
        {
            logger.error(tag, "createHandler: Calling thread does not have a Looper: " + error.toString());
        }

        return success;
    }

    public void onTick()
    {
        throw new NullPointerException();
    }

    public final TickRunnable tickRunnable = new TickRunnable();
    public Handler handler = null;
    public boolean stopped = false;
    public LogWriter logger = null;
    public int intervalMillis;
    public boolean runImmediately;

    protected final class TickRunnable implements Runnable
    {

        @Override
        public final void run()
        {
            // Holding the timer's monitor makes the check, the tick and the repost atomic with
            // respect to start and stop, which are synchronized too.
            synchronized (PeriodicTimer.this)
            {
                // stop sets handler to null and stopped to true, so a run that was already
                // dequeued exits here without reposting, which ends the chain.
                if (stopped || handler == null)
                {
                    return;
                }

                try
                {
                    onTick();
                }
                catch(Exception error)
                {
                    logger.error(tag, "onTick exception: " + error.toString());
                }

                // Reposting happens after onTick returns, so ticks are spaced by the interval plus
                // onTick's running time: with 1000 ms and a 200 ms tick, starts come about 1200 ms
                // apart.
                try
                {
                    if (handler != null)
                    {
                        handler.postDelayed(this, intervalMillis);
                    }
                }
                catch (Exception error)
                {
                    logger.error(tag, "Error scheduling next event: " + error.toString());
                }
            }
        }
    }

    public final synchronized void start()
    {
        logger.info(tag, "start");

        // After stop, handler is null, so a restart creates a new Handler on whichever thread
        // calls start now.
        if (handler == null)
        {
            if (!createHandler())
            {
                logger.error(tag, "start: Timer could not be started, as a Handler could not be created");
                return;
            }
        }
        else
        {
            // A non-null handler with stopped false means a tick chain is already pending; posting
            // again would start a second chain and double the tick rate.
            if (!stopped)
            {
                synchronized (logger)
                {
                    if (logger.logcatEnabled)
                    {
                        Log.w(tag, "Timer is already running");
                    }
                    logger.log(Log.WARN, tag, "Timer is already running");
                }
                return;
            }
        }

        // With runImmediately, the first tick fires at once; each tick reposts itself.
        if  (runImmediately)
        {
            handler.post(tickRunnable);
        }
        else
        {
            handler.postDelayed(tickRunnable, intervalMillis);
        }
        // Cleared after posting; start holds the monitor, so a tick cannot run before this is set.
        stopped = false;
    }

    public final synchronized void stop()
    {
        if (handler == null)
        {
            return;
        }

        logger.info(tag, "stop");
        // Drops the pending repost; a run already executing on another thread blocks on the
        // monitor until this returns, then sees handler as null.
        handler.removeCallbacks(tickRunnable);
        handler = null;
        stopped = true;
    }

    @Override
    public final synchronized void finalize()
    {
        logger.info(tag, "finalize");
        stop();
    }
}
