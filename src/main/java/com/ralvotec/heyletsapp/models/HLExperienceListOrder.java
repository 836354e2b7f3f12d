/*
 * Associates an experience with a position in a list named by listType, stored through ORMLite
 * with the experience kept as its foreign id. orderNumber is a primitive int, so an unset position
 * is stored as 0.
 */
package com.ralvotec.heyletsapp.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class HLExperienceListOrder  {

    @DatabaseField(dataType = DataType.STRING)
    private String listType;

    @DatabaseField(foreign = true)
    private HLExperience experience;

    @DatabaseField(dataType = DataType.INTEGER)
    private int orderNumber;

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public HLExperience getExperience() {
        return experience;
    }

    public void setExperience(HLExperience experience) {
        this.experience = experience;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

}
