/*
 * Holds one public, mutable boolean, isOpen, set by its constructor.
 */
package com.renrafen.blurayfilterlib.event;

public class NightModeChangedEvent {
    public boolean isOpen;

    public NightModeChangedEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
