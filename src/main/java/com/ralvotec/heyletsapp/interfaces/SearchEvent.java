package com.ralvotec.heyletsapp.interfaces;

/**
 * Interface used to notify listeners on search events
 */
public interface SearchEvent {
    /**
     * Called when search starts
     * @param searchQuery the text being searched for
     */
    void onSearchStart(String searchQuery);

    /**
     * Called when clearing a search
     */
    void onSearchClear();
}
