package names;

/**
 * Server message castings 1..3: broadcast, multicast and unicast. The server's JSON names are not in
 * the code; they are taken to be these names (ServerMessage compares them ignoring case), which the
 * logs show too.
 */
public final class CastingNames {
    private static final String[] names = {"Unknown", "Broadcast", "Multicast", "Unicast"};

    public static String key(int casting) {
        // key and label give the same text.
        return label(casting);
    }

    public static String label(int casting) {
        // 0, negatives and values above 3 all give "Unknown".
        return casting > 0 && casting < names.length ? names[casting] : names[0];
    }
}
