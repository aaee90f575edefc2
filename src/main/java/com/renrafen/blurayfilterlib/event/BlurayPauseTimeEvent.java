/*
 * Holds one public, mutable int, currentSecond, given at construction.
 */
package com.renrafen.blurayfilterlib.event;

public class BlurayPauseTimeEvent {
    public int currentSecond;

    public BlurayPauseTimeEvent(int currentSecond) {
        this.currentSecond = currentSecond;
    }
}
