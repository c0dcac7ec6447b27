// Stand-in for ru.noties.scrollable: tells ScrollableLayout whether the inner scrolling view can
// still scroll, written from the app's callers.
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {

    /** @param direction negative: towards the top; positive: towards the bottom (as View.canScrollVertically) */
    boolean canScrollVertically(int direction);
}
