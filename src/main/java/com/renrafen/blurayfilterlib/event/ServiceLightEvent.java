/*
 * Holds one public, mutable int, number, set by its constructor.
 */
package com.renrafen.blurayfilterlib.event;

public class ServiceLightEvent {
    public int number;

    public ServiceLightEvent(int number) {
        this.number = number;
    }
}
