package com.ralvotec.heyletsapp.events;

import com.ralvotec.heyletsapp.models.HLMember;

/**
 * Refresh user profile page from a different  view.
 */
public class RefreshProfilePage {
    /**
     * Package-visible and mutable through setMember, so the member can be replaced after the event
     * is created.
     */
    HLMember mMember;

    public HLMember getMember() {
        return mMember;
    }

    public void setMember(HLMember mMember) {
        this.mMember = mMember;
    }

    public RefreshProfilePage(HLMember member) {
        mMember = member;
    }
}
