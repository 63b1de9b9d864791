package app.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN for the app's request signature. Its key is unknown, so it signs with none: the
 * SHA-256 hex digest of the parameters as sorted key=value pairs joined by '&' (a null value
 * counts as empty). No server here verifies it.
 */
public class RequestSigner {
    public String sign(HashMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts the keys, so iteration order of the map does not matter: {b=2, a=1} gives
        // "a=1&b=2". A null key throws NullPointerException.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0)
                text.append('&');
            // A null value and an empty one produce the same text and so the same signature.
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
