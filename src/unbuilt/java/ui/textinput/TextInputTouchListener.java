/*
 * Reacts to accessibility touch-exploration changes by adjusting the end icon of a wrapped
 * text-input holder. It acts only when the holder's edit text has input type 0: the icon is marked
 * not important for accessibility while exploration is on, and important otherwise. Equality and
 * hash code delegate to the holder.
 */
package ui.textinput;

import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.google.android.material.internal.CheckableImageButton;

import compat.ViewCompat;


import wrappers.ViewWrapper;
import textfield.TextInputEndIconHolder;

public final class TextInputTouchListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final IconHolder holder;

    public TextInputTouchListener(IconHolder iconHolder) {
        this.holder = iconHolder;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextInputTouchListener)) {
            return false;
        }
        TextInputTouchListener other = (TextInputTouchListener) o;
        return this.holder.equals(other.holder);
    }

    @Override
    public final int hashCode() {
        return this.holder.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // Both casts assume the holder is a ViewWrapper wrapping a TextInputEndIconHolder; any
        // other holder throws ClassCastException here.
        TextInputEndIconHolder endIconHolder = (TextInputEndIconHolder) ((ViewWrapper) this.holder).wrapped;
        TextView view = endIconHolder.editText;
        if (view != null) {
            // An input type of 0 means the view accepts no typed text.
            boolean editable = view.getInputType() != 0;
            if (!editable) {
                CheckableImageButton checkableImageButton = endIconHolder.endIconView;
                // 2 = not important for accessibility, 1 = important
                int importance = enabled ? 2 : 1;
                ViewCompat.Api16Impl.setImportantForAccessibility(checkableImageButton, importance);
            }
        }
    }
}
