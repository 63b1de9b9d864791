package app.checks;

import java.util.Objects;

public final class Checks {
    public static void notNull(Object value) {
        Objects.requireNonNull(value);
    }

    public static void notNullValue(Object value, String expression) {
        Objects.requireNonNull(value, expression);
    }
}
