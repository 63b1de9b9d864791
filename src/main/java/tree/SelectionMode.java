/*
 * Lists single and multiple selection; the constructor ignores its number.
 */
package tree;

public enum SelectionMode {
    SINGLE(0),
    MULTIPLE(1);

    SelectionMode(int value) {}
}
