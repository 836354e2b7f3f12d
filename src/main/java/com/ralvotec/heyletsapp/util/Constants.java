package com.ralvotec.heyletsapp.util;

/**
 * Marker interface for classes sharing app constants.
 */
public interface Constants {
}
