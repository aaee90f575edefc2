package com.renrafen.blurayfilterlib.event;

/**
 * Posted when the user comes back from the overlay-permission settings.
 */
public class FloatPermissionBackEvent {
}
