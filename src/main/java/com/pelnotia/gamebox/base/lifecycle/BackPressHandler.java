/*
 * Declares one back-press hook that returns a boolean.
 */
package com.pelnotia.gamebox.base.lifecycle;

public interface BackPressHandler {

    boolean handleBackPress();

}
