package com.ralvotec.heyletsapp.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Junction table to keep track of member/wishlist relationship
 *
 */
@DatabaseTable (tableName = "hlmember_wishlist")
public class HLMember_Wishlist {

    public static final String COLUMN_NAME_MEMBER = "member"; 
    public static final String COLUMN_NAME_WISHLISTED_EXPERIENCE = "wishlistedExperience";
    
    // Surrogate key. No uniqueCombo here, so the same member and experience pair may be stored
    // more than once.
    @DatabaseField(generatedId = true)
    private int id;  // junction table can have a primary key
    
    @DatabaseField(columnName = COLUMN_NAME_MEMBER, foreign = true, foreignColumnName="memberId", 
            foreignAutoRefresh = true)
    HLMember member;
    
    // The column is named "wishlistedExperience" but joins on the experience's "id" column.
    @DatabaseField(columnName = COLUMN_NAME_WISHLISTED_EXPERIENCE, foreign = true, foreignColumnName="id", 
            foreignAutoRefresh = true)
    HLExperience experience;  // wishlisted experience
    
    public HLMember_Wishlist() {
        // for ORMLite
    }
    
    public HLMember_Wishlist(HLMember p_member, HLExperience e) {
        member = p_member;
        experience = e;
    }
    
    /**
     * @return the member
     */
    public HLMember getMember() {
        return member;
    }

    /**
     * @param p_member the member to set
     */
    public void setMember(HLMember p_member) {
        member = p_member;
    }

    /**
     * @return the experience
     */
    public HLExperience getExperience() {
        return experience;
    }

    /**
     * @param e the experience to set
     */
    public void setExperience(HLExperience e) {
        experience = e;
    }
    
}
