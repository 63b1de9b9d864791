package names;

/**
 * Server message castings 1..3: broadcast, multicast and unicast. key() is the name in the
 * server's JSON (not in the code: the stand-in server uses these), label() the one in logs.
 */
public final class CastingNames {
    private static final String[] keys = {"", "bcast", "mcast", "ucast"};
    private static final String[] labels = {"Unknown", "Broadcast", "Multicast", "Unicast"};

    public static String key(int casting) {
        return casting > 0 && casting < keys.length ? keys[casting] : keys[0];
    }

    public static String label(int casting) {
        return casting > 0 && casting < labels.length ? labels[casting] : labels[0];
    }
}
