package text;

/**
 * The names under which the server and the logs know the storage
 * kinds, server message types and search methods. The server's names are not in the code: they
 * are taken from the comments that describe each value (ServerMessage compares them ignoring case).
 */
public final class MessageBuilder {
    private static final String[] storageNames = {"Unknown", "External", "Internal"};
    /**
     * The indexes match the type codes: 1 AppExpiryDate, 2 PreferenceValue, 3 UserDialog.
     */
    private static final String[] typeNames = {"Unknown", "AppExpiryDate", "PreferenceValue", "UserDialog"};
    private static final String[] searchMethodNames = {"Unknown", "Phrase"};

    public static String storageName(int storage) {
        return nameAt(storageNames, storage);
    }

    /** Name of a server message type: 1 app expiry, 2 config value, 3 user dialog. */
    public static String typeName(int type) {
        return nameAt(typeNames, type);
    }

    public static String searchMethodName(int method) {
        return nameAt(searchMethodNames, method);
    }

    private static String nameAt(String[] names, int index) {
        // Codes out of range, including 0 and negatives, give "Unknown" instead of throwing.
        return index > 0 && index < names.length ? names[index] : names[0];
    }
}
