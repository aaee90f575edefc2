/*
 * Holds one public, mutable string, event, given at construction.
 */
package com.renrafen.blurayfilterlib.event;

public class BluePushEvent {
    public String event;

    public BluePushEvent(String event) {
        this.event = event;
    }
}
