/*
 * One wishlister of an experience, read from JSON and cached in the hlwishlisteritem table.
 * ORMLite generates the row id on insert, so it never comes from the server. experienceId has no
 * JSON mapping, so it only gets a value through setExperienceId. memberId, imgId and interests map
 * both ways.
 */
package com.ralvotec.heyletsapp.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached wishlister of one experience; id is local and generated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "hlwishlisteritem")
public class HLWishlisterItem {

	/**
	 * Members
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * experienceId and memberId are plain Long columns, not ORMLite foreign fields, so loading a
	 * row loads no related objects.
	 */
	@DatabaseField(columnName = "experienceId", dataType = DataType.LONG_OBJ)
	private Long experienceId;
	@DatabaseField(columnName = "memberId", dataType = DataType.LONG_OBJ)
	private Long memberId;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long imgId;
	@DatabaseField(dataType = DataType.STRING)
	private String interests;

	/**
	 * Constructors
	 */
	public HLWishlisterItem() {
	}

	/**
	 * Getter/Setter
	 */
	@JsonIgnore
	public int getId() {
		return id;
	}

	@JsonIgnore
	public void setId(int id) {
		// Kept out of JSON; ORMLite sets the id itself when a row is created.
		this.id = id;
	}

	@JsonIgnore
	public void setExperienceId(Long experienceId) {
		this.experienceId = experienceId;
	}

	@JsonProperty("memberId")
	public Long getMemberId() {
		return memberId;
	}

	@JsonProperty("memberId")
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	@JsonProperty("imgId")
	public Long getImgId() {
		return imgId;
	}

	@JsonProperty("imgId")
	public void setImgId(Long imgId) {
		this.imgId = imgId;
	}

	@JsonProperty("interests")
	public String getInterests() {
		return interests;
	}

	@JsonProperty("interests")
	public void setInterests(String interests) {
		this.interests = interests;
	}
}
