/*
 * Value class whose equals treats every MenuItem2 as equal, with a constant hash code of zero and
 * a fixed toString text, so all instances act as one value in collections.
 */
package app.menu;

import java.util.Objects;

public final class MenuItem2 {
    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof MenuItem2) {
                if (!Objects.equals(null, null) ||
                    !Objects.equals(null, null) ||
                    !Objects.equals(null, null)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash agrees with equals, since all instances compare equal.
        return 0;
    }

    @Override
    public final String toString() {
        return "MenuItem(text=null, icon=null, onClickListener=null)";
    }
}
