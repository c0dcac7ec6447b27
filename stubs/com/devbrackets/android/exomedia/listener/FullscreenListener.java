// Stand-in for ExoMedia (com.devbrackets.android.exomedia, the app's fork with a full-screen
// button): told when the controls' full-screen button is pressed, written from the app's callers.
package com.devbrackets.android.exomedia.listener;

public interface FullscreenListener {

    /** The user asked to enter or leave full screen; the app decides which. */
    void toggle();
}
