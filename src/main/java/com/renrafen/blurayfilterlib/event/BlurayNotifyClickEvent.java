/*
 * Holds one public, mutable string, channel, given at construction.
 */
package com.renrafen.blurayfilterlib.event;

public class BlurayNotifyClickEvent {
    public String channel;

    public BlurayNotifyClickEvent(String channel) {
        this.channel = channel;
    }
}
