/*
 * Holds one public, mutable string, event, passed to its constructor.
 */
package com.renrafen.blurayfilterlib.event;

public class ServicePauseEvent {
    public String event;

    public ServicePauseEvent(String event) {
        this.event = event;
    }
}
