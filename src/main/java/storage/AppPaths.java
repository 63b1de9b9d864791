package storage;

import java.io.File;

/** Where the app keeps its files; set by GlatTubeApp.onCreate. */
public final class AppPaths {
    public static String TAG = "AppPaths";
    /**
     * Null until GlatTubeApp.onCreate runs.
     */
    public static File filesDir;
    public static String packageName;
    /** 1 external, 2 internal storage (see MessageBuilder.storageName). */
    public static int primaryStorage;
}
