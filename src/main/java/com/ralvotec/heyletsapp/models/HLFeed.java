/*
 * Holds one feed entry that Jackson reads from server JSON and ORMLite stores as a row of the
 * hlfeed table, and entries sort newest first. Jackson binds the message, timestamp, type and meta
 * keys through the annotated accessors. The member and experience links are set in code and saved
 * as foreign columns. Meta is parsed by a custom deserializer and stored as one serialized column.
 */
package com.ralvotec.heyletsapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ralvotec.heyletsapp.util.JacksonFeedMetaDeserializer;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.HashMap;

/**
 * Unknown JSON keys are skipped, so extra server fields do not make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable (tableName = "hlfeed")
public class HLFeed implements Parcelable, Comparable<HLFeed> {
    // Stays null until ORMLite inserts the row and fills in the generated key.
    @DatabaseField(dataType= DataType.LONG_OBJ, generatedId = true)
    private Long id;

    @DatabaseField(dataType=DataType.STRING)
    private String message;

    @DatabaseField(dataType=DataType.DATE)
    private Date created;

    @DatabaseField(dataType=DataType.INTEGER)
    private int type;

    @DatabaseField(dataType=DataType.SERIALIZABLE)
    private HashMap<String, String> meta;

    // Only the member's memberId is stored in this column, while the experience link below stores
    // the experience's id.
    @DatabaseField(foreign = true, foreignColumnName = "memberId")
    private HLMember member;

    @DatabaseField(foreign = true, foreignColumnName = "id")
    private HLExperience experience;

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(String message) {
        this.message = message;
    }

    // The JSON key is timestamp, which is read and written as text in year-month-day
    // hour:minute:second form with one fractional-second digit.
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss.S",shape = JsonFormat.Shape.STRING)
    @JsonProperty("timestamp")
    public Date getCreated() {
        return created;
    }

    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss.S",shape = JsonFormat.Shape.STRING)
    @JsonProperty("timestamp")
    public void setCreated(Date created) {
        this.created = created;
    }

    @JsonProperty("type")
    public int getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(int type) {
        this.type = type;
    }

    @JsonProperty("meta")
    @JsonDeserialize(using = JacksonFeedMetaDeserializer.class)
    public HashMap<String, String> getMeta() {
        return meta;
    }

    @JsonProperty("meta")
    @JsonDeserialize(using = JacksonFeedMetaDeserializer.class)
    public void setMeta(HashMap<String, String> meta) {
        this.meta = meta;
    }

    public HLMember getMember() {
        return member;
    }

    public void setMember(HLMember member) {
        this.member = member;
    }

    public HLExperience getExperience() {
        return experience;
    }

    public void setExperience(HLExperience experience) {
        this.experience = experience;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    /**
     * This is reverse order
     */
    public int compareTo(HLFeed another) {
        // Newer entries sort first. If this entry was created at 1000 ms and another at 2000 ms,
        // another is later, so the result is 1 and this entry goes after it. Both entries need a
        // non-null created date.
        return another.getCreated().getTime() > this.getCreated().getTime() ? 1 :
                another.getCreated().getTime() < this.getCreated().getTime() ? -1 : 0;
    }
}
