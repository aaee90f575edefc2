/*
 * Holds one public, mutable int, number, given at construction.
 */
package com.renrafen.blurayfilterlib.event;

public class ServiceBlueEvent {
    public int number;

    public ServiceBlueEvent(int number) {
        this.number = number;
    }
}
