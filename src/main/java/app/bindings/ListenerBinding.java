package app.bindings;

import search.HistorySheet;

/**
 * Binds a history-sheet item tap to its handler: kind names the role, target handles the tap
 * and dialog is the sheet that shows the list.
 */
public final class ListenerBinding implements HistorySheet.HistoryListener {
    public final int kind;
    public final Object target;
    public final Object dialog;

    /**
     * The three values are stored as given; nothing is checked or cast here.
     */
    public ListenerBinding(int kind, Object target, Object dialog) {
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }
}
