package com.renrafen.callerlib.player;

/**
 * Closes the caller promo.
 */
public class DismissEvent {
}
