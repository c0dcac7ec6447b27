/*
 * Hands out increasing ints starting at the seed, one per next call.
 */
package com.pelnotia.gamebox.base.http;

public class SequenceCounter {

    private int index;

    public SequenceCounter(int seed) {
        this.index = seed;
    }

    public int next() {
        return index++;
    }
}
