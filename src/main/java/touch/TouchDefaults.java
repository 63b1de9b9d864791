package touch;

/**
 * DIM_ON_TOUCH is a bit flag tested with a mask, so any other mode needs a different bit.
 */
public final class TouchDefaults {
    /** TouchListener mode: dim the view while it is touched. */
    public static final int DIM_ON_TOUCH = 1;
}
