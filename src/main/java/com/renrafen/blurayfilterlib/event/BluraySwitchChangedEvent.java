/*
 * Holds one public, mutable boolean, isOpen, given at construction.
 */
package com.renrafen.blurayfilterlib.event;

public class BluraySwitchChangedEvent {
    public boolean isOpen;

    public BluraySwitchChangedEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
