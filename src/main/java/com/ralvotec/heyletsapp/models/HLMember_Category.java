package com.ralvotec.heyletsapp.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Junction table to keep track of member/category relationship
 */
@DatabaseTable (tableName = "hlmember_category")
public class HLMember_Category {
    
    public static final String COLUMN_NAME_CATEGORY = "category";
    public static final String COLUMN_NAME_MEMBER = "member";
    
    // Surrogate key. The member/category pair is kept unique by the uniqueCombo flags below, not
    // by this id.
    @DatabaseField(generatedId = true)
    private int id;  // junction table can have a primary key
    
    // Joins on "memberId". foreignAutoRefresh loads the whole member whenever a row is read.
    @DatabaseField(columnName = COLUMN_NAME_MEMBER, foreign = true, foreignColumnName="memberId", 
            foreignAutoRefresh = true, uniqueCombo = true)
    HLMember member;
    
    // Joins on the category's "categoryID" column. Both uniqueCombo flags together reject a member
    // being linked to the same category twice.
    @DatabaseField(columnName = COLUMN_NAME_CATEGORY, foreign = true, foreignColumnName="categoryID", 
            foreignAutoRefresh = true, uniqueCombo = true)
    HLCategory category;
    
    public HLMember_Category() {
       // for ORMLite
    }
    
    public HLMember_Category(HLMember member, HLCategory category) {
        this.setMember(member);
        this.setCategory(category);
    }

    /**
     * @return the category
     */
    public HLCategory getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(HLCategory category) {
        this.category = category;
    }

    /**
     * @return the member
     */
    public HLMember getMember() {
        return member;
    }

    /**
     * @param member the member to set
     */
    public void setMember(HLMember member) {
        this.member = member;
    }
}
