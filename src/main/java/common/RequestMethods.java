package common;

/** HTTP method names of the request codes: 1 is GET, 2 is POST. */
public final class RequestMethods {
    public static String nameOf(int method) {
        // Every code other than 2 maps to GET, unknown codes included.
        return method == 2 ? "POST" : "GET";
    }
}
