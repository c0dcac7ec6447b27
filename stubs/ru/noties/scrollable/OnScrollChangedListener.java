// Stand-in for ru.noties.scrollable: told each time ScrollableLayout's scroll changes, written from
// the app's callers.
package ru.noties.scrollable;

public interface OnScrollChangedListener {

    /** y: the new scroll (0 = header fully shown, maxY = header scrolled away) */
    void onScrollChanged(int y, int oldY, int maxY);
}
