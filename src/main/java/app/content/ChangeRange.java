package app.content;

/** A change of a list: count items from index start were added (a MIN_VALUE start or count means the whole list changed). */
public final class ChangeRange {

    /** The whole list changed. */
    public static final ChangeRange CLEARED = new ChangeRange(Integer.MIN_VALUE, Integer.MIN_VALUE);

    public final int start;
    public final int count;

    /**
     * Values are not checked. For example, start 50 with count 0 means nothing was added after the
     * first 50 items.
     */
    public ChangeRange(int start, int count) {

        this.start = start;
        this.count = count;
    }
}
