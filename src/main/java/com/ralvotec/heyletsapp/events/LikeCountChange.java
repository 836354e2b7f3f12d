/*
 * Immutable event reporting, for one experience id, its new like count and whether it is
 * wishlisted. The Long fields may be null, since the constructor does not check them.
 */
package com.ralvotec.heyletsapp.events;

public class LikeCountChange {
    private Long mExperienceId;
    private Long mNewLikeCount;
    private boolean mWishlisted;

    public LikeCountChange(Long mExperienceId, Long mNewLikeCount, boolean mWishlisted) {
        this.mExperienceId = mExperienceId;
        this.mNewLikeCount = mNewLikeCount;
        this.mWishlisted = mWishlisted;
    }

    public Long getmExperienceId() {
        return mExperienceId;
    }

    public Long getmNewLikeCount() {
        return mNewLikeCount;
    }

    public boolean isWishlisted() {
        return mWishlisted;
    }

}
