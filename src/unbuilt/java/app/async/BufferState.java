package app.async;

import app.coroutines.ContextElement;
import app.execution.ExecutionContext;

/**
 * Per-slot storage of values and context elements for an execution context.
 */
public final class BufferState{

    public final ExecutionContext context;

    public final Object[] values;

    public final ContextElement<Object>[] states;

    /**
     * Position into values and states; both arrays share the size given to the constructor.
     */
    public int index;

    public BufferState(ExecutionContext context , int size)
    {
        this.context = context;
        values = new Object[size];
        states = new ContextElement[size];
    }
}
