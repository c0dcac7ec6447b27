/*
 * Contract through which a search word is handed to whatever shows its results.
 */
package com.pelnotia.gamebox.ui.search;

public interface SearchListener {
    void search(String word);
}
