package enums;

public final class EnumValues {
    /** The ordinals 1..n of an enumeration that counts from 1. */
    public static int[] ordinals(int n) {
        int[] values = new int[n];
        // For example, n 3 gives {1, 2, 3} and n 0 gives an empty array. A negative n throws.
        for (int i = 0; i < n; i++)
            values[i] = i + 1;
        return values;
    }
}
