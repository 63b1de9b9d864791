package execution;

import android.os.Process;

/** Runs the wrapped task at the default thread priority. */
public final class SafeRunnable implements Runnable {
   public final Runnable runnable;

   public SafeRunnable(Runnable runnable) {
      this.runnable = runnable;
   }

   @Override
   public final void run() {
      // Pool threads keep a priority set by an earlier task, so it is reset before each run.
      Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
      this.runnable.run();
   }
}
