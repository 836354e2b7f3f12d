package com.ralvotec.heyletsapp.interfaces;

/**
 * interface used by listeners to receive experience loading events
 */
public interface ExperienceLoadEvents {
    /**
     * The paged flag tells listeners whether the load appends a further page rather than replacing
     * the list.
     */
    void onLoadStart(boolean paged);
    void onLoadSuccess(boolean paged);
    void onLoadError(boolean paged);
}
