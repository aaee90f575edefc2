/*
 * Holds one public, mutable string, event, received at construction.
 */
package com.renrafen.blurayfilterlib.event;

public class ServiceStartEvent {
    public String event;

    public ServiceStartEvent(String event) {
        this.event = event;
    }
}
