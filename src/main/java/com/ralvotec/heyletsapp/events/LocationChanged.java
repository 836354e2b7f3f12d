package com.ralvotec.heyletsapp.events;

/**
 * Signifies the device location has changed
 */
public class LocationChanged {
}
