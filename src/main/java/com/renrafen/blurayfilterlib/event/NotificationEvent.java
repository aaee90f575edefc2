/*
 * Holds one public, mutable string, event, set by its constructor.
 */
package com.renrafen.blurayfilterlib.event;

public class NotificationEvent {
    public String event;

    public NotificationEvent(String event) {
        this.event = event;
    }
}
