/*
 * Creates threads through the default factory, wrapping each task in a SafeRunnable and giving
 * every thread the same fixed name. Daemon status and priority are left as the default factory
 * sets them: non-daemon with normal priority.
 */
package app.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import execution.SafeRunnable;

public final class NamedThreadFactory implements ThreadFactory {
   public final String name;
   public final ThreadFactory threadFactory = Executors.defaultThreadFactory();

   public NamedThreadFactory(String name) {
      this.name = name;
   }

   @Override
   public final Thread newThread(Runnable runnable) {
      Thread thread = this.threadFactory.newThread(new SafeRunnable(runnable));
      thread.setName(this.name);
      return thread;
   }
}
