/*
 * Lets a heap element learn which heap owns it and its slot index.
 */
package app.async;

public interface HeapNode {
    public void attachTo(PriorityHeap<?> heap);
    public void setIndex(int index);
}
