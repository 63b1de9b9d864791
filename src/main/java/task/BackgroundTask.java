package task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs executeRequest on a worker thread and hands its result (or its exception) to onResult
 * (or onError) on the main thread, unless the task was cancelled meanwhile; reset() ends every run.
 *
 * @param <P> Parameter type.
 * @param <Pr> Progress type (not reported).
 * @param <R> Result type.
 */
public abstract class BackgroundTask<P, Pr, R> {

    /**
     * This is one cached pool shared by all subclasses. Threads are reused when idle and created
     * when not, so tasks run concurrently.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public boolean running = false;
    public boolean cancelled = false;

    public abstract R executeRequest(P... params);

    public abstract void onResult(R result);

    public abstract void onError(Exception error);

    public abstract void reset();

    /**
     * Starts the task.
     *
     * @return False if this task is already running.
     */
    public synchronized boolean execute(final P... params) {

        // A second execute during a run is refused, not queued.
        if (running)

            return false;

        running = true;
        // Clearing this here means a cancel issued before execute does not affect the new run.
        cancelled = false;
        // Posting to the main looper runs finish and the callbacks on the UI thread, whatever
        // thread calls execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {

            @Override
            public void run() {

                R result = null;
                Exception error = null;
                // Runtime exceptions from executeRequest also reach onError.
                try {

                    result = executeRequest(params);

                } catch (Exception e) {

                    error = e;
                }

                final R finalResult = result;
                final Exception finalError = error;
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        finish(finalResult, finalError);
                    }
                });
            }
        });
        return true;
    }

    /** Cancels the task: its result is not delivered. */
    public synchronized void cancel() {

        // This does not stop executeRequest. It only suppresses delivery, and reset still runs.
        cancelled = true;
    }

    private void finish(R result, Exception error) {

        boolean deliver;
        synchronized (this) {

            // running is cleared before the callbacks, so execute from onResult or onError is
            // accepted.
            running = false;
            deliver = !cancelled;
        }

        if (deliver) {

            if (error != null)

                onError(error);

            else

                onResult(result);
        }

        // reset runs after every run, whether delivered or cancelled.
        reset();
    }
}
