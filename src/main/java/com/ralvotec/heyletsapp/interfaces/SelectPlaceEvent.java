package com.ralvotec.heyletsapp.interfaces;

import com.ralvotec.heyletsapp.fragments.PostExperienceContainerFragment;
import com.ralvotec.heyletsapp.models.HLPlace;

/**
 * Interface for selecting a place, or creating a new place
 */
public interface SelectPlaceEvent {
    /**
     * Executed when a place is selected from the results list
     * @param place the selected {@link HLPlace}
     */
    void onPlaceSelected(HLPlace place);

    /**
     * Executed when a new place is created
     * @param placeDesc the new place
     */
    void onPlaceCreated(PostExperienceContainerFragment.Uploader.PlaceDesc placeDesc);
}
