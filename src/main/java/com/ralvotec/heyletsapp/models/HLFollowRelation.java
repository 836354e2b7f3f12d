package com.ralvotec.heyletsapp.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * Junction table to keep track of follower/followee relationship.  Because followee/follower are both HLMember,
 * the relationship is stored in this class.
 */
public class HLFollowRelation {
    
    public static final String COLUMN_NAME_FOLLOWEE = "followee";
    public static final String COLUMN_NAME_FOLLOWER = "follower";
    
    /**
     * Surrogate key. The uniqueCombo on followee plus follower is what stops the same follow being
     * stored twice.
     */
    @DatabaseField(generatedId = true)
    private int id;
    
    /**
     * Both columns point at HLMember through "memberId". foreignAutoRefresh loads the whole member
     * on each query, which costs one more lookup per row.
     */
    @DatabaseField(columnName = COLUMN_NAME_FOLLOWEE, foreign = true, foreignColumnName="memberId", 
            foreignAutoRefresh = true, uniqueCombo = true)
    HLMember followee;
    
    @DatabaseField(columnName = COLUMN_NAME_FOLLOWER, foreign = true, foreignColumnName="memberId", 
            foreignAutoRefresh = true, uniqueCombo = true)
    HLMember follower;
    
    public HLFollowRelation() {
       // for ORMLite
    }
    
    /**
     * Argument order is followee first, then follower, the reverse of how the relation is usually
     * read out loud.
     */
    public HLFollowRelation(HLMember followee, HLMember follower) {
        this.setFollowee(followee);
        this.setFollower(follower);
    }

    /**
     * @return the followee
     */
    public HLMember getFollowee() {
        return followee;
    }

    /**
     * @param followee the followee to set
     */
    public void setFollowee(HLMember followee) {
        this.followee = followee;
    }

    /**
     * @return the follower
     */
    public HLMember getFollower() {
        return follower;
    }

    /**
     * @param follower the follower to set
     */
    public void setFollower(HLMember follower) {
        this.follower = follower;
    }
}
