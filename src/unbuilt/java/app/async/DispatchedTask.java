/*
 * A coroutine that hands its completion result to the intercepted continuation. A failed state is
 * first turned into a failure result. For a DispatchingContinuation, the state goes either to its
 * dispatcher or runs in place on the thread's task loop. The loop guards against re-entry, so
 * nested resumptions are queued instead of recursing.
 */
package app.async;

import app.coroutines.BaseCoroutine;
import app.coroutines.FailedState;
import app.coroutines.JobHandle;
import app.coroutines.TaskDispatcher;
import app.coroutines.TaskLoop;
import app.coroutines.TaskLoops;
import app.coroutines.ThreadTaskLoop;
import app.coroutines.UndispatchedHandle;
import app.execution.ExecutionContext;
import app.execution.Resumable;
import app.frames.StackFrame;
import app.helpers.Helpers;
import app.result.Results;
import app.util.Logger;

import java.util.concurrent.CancellationException;

/**
 * Coroutine that resumes its continuation either directly or through the continuation's dispatcher.
 */
public class DispatchedTask<T> extends BaseCoroutine<T> implements StackFrame {

    /** Unwraps a failed state and resumes the continuation with it, as afterResume does. */
    @Override
    public void afterCompletion(Object t) {
        if (t instanceof FailedState) {
            t = Helpers.createFailure(((FailedState) t).cause);
        }
        afterResume(t);
    }

    @Override
    public void afterResume(Object t) {
        // The continuation to resume comes from Logger.intercepted; only a DispatchingContinuation
        // takes the dispatch path.
        Resumable delegate = Logger.intercepted(null);
        if(t instanceof FailedState failed){
            t = Helpers.createFailure(failed.cause);
        }
        if(delegate instanceof DispatchingContinuation root){
            Throwable failure = Results.failureOf(t);
            // A failure travels as a FailedState; a plain value travels unchanged.
            Object state = failure == null ? t : new FailedState(failure);
            TaskDispatcher dispatcher = root.dispatcher;
            ExecutionContext context = root.getContext();

            //Decide whether the resumption has to go through the dispatcher
            if (dispatcher.needsDispatch()) {
                // The state and mode are stored on the continuation so the dispatcher can resume
                // it later.
                root.pendingState = state;
                root.resumeMode = 1;
                root.dispatcher.dispatch(context, root);

            } else {
                ThreadLocal<TaskLoop> threadLocal = TaskLoops.current;
                TaskLoop loop = threadLocal.get();
                if(loop == null){
                    loop = new ThreadTaskLoop(Thread.currentThread());
                    threadLocal.set(loop);
                }
                // useCount counts running loops in units of 2^32, so a value of at least that
                // means this thread is already inside the loop. The continuation is then queued,
                // to run after the current one instead of deepening the stack.
                if(loop.useCount >= 4294967296L) {/* Loop is already running: queue the continuation */
                    root.pendingState = state;
                    root.resumeMode = 1;
                    loop.enqueue(root);
                }
                else {
                    // Marks the loop as running. Each way out below calls loop.release, including
                    // the path where handling a fatal error itself throws.
                    loop.useCount += 4294967296L;
                    try{
                        //Check if continuation job was cancelled
                        boolean handled = false;
                        JobHandle job = context.get(JobHandle.Key.INSTANCE);
                        // A job that is no longer active is resumed with its cancellation
                        // exception instead of the value.
                        if (job != null && !job.isActive()) {
                            CancellationException cause = job.getCancellationException();
                            root.cancelResult(state, cause);
                            root.resumeWith(Helpers.createFailure(cause));
                            handled = true;
                        }

                        if(!handled) {
                            ExecutionContext delegateContext = root.delegate.getContext();
                            // The delegate's thread context is swapped in, and the finally block
                            // restores it even if resumeWith throws.
                            Object countOrElement = ThreadContexts.update(delegateContext, root.contextToken);
                            UndispatchedHandle undispatched;
                            if (countOrElement != ThreadContexts.NONE) {
                                undispatched = Helpers.updateUndispatched(root.delegate, delegateContext);
                            } else
                                undispatched = null;
                            try {
                                root.delegate.resumeWith(t);
                            } finally { //Restore the thread context of the delegate
                                ThreadContexts.restore(delegateContext, countOrElement);
                            }
                        }

                        // Drains the continuations queued by nested resumptions while this thread
                        // holds the loop.
                        while(loop.processNext()){
                            //Do Nothing
                        }
                    }catch (Throwable cause){
                        try {
                            root.handleFatal(cause, null);
                        }catch (Throwable tCause){
                            // The loop is released before rethrowing, so the thread is not left
                            // marked as running.
                            loop.release();
                            throw tCause;
                        }
                    }
                    loop.release();
                }
            }
        }else{
            // Any other continuation is resumed directly on the calling thread.
            delegate.resumeWith(t);
        }

    }

    @Override
    public final StackFrame getCallerFrame() {
        // No caller frame is reported for this coroutine.
        return null;
    }

    @Override
    public final boolean isScoped() {
        return true;
    }
}
