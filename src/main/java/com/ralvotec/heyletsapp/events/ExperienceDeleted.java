/*
 * Event object that hands the deleted HLExperience, as given to its constructor, to whoever
 * receives it.
 */
package com.ralvotec.heyletsapp.events;

import com.ralvotec.heyletsapp.models.HLExperience;

/**
 * Indicates that an experience has been deleted
 */
public class ExperienceDeleted {
    private HLExperience mExperience;

    public ExperienceDeleted(HLExperience experience) {
        mExperience = experience;
    }

    public HLExperience getExperience() {
        return mExperience;
    }
}
