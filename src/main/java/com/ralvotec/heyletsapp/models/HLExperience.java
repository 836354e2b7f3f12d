/*
 * Models an experience as an ORMLite row in hlexperience and as a Jackson-bound server object.
 * Several JSON names differ from the field names: experienceId, category, specificTime, expByPlace
 * and userHasWishlisted. The server id doubles as the primary key. member and place are nested
 * objects stored as foreign rows, which ORMLite creates and refreshes along with the experience.
 */
package com.ralvotec.heyletsapp.models;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Unrecognised JSON keys are ignored rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "hlexperience")
public class HLExperience implements Serializable {

	/**
	 * Members
	 */
	@DatabaseField(id = true, dataType = DataType.LONG_OBJ)
	private Long id;
	@DatabaseField(dataType = DataType.STRING)
	private String description;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long imageId;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long videoId;
	@DatabaseField(dataType = DataType.STRING)
	private String categoryName;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long categoryId;
	@DatabaseField(dataType = DataType.DATE)
	private Date created;
	/**
	 * Bound from the expByPlace JSON field.
	 */
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long numberOfExperiences;
	/**
	 * When the experience is created, ORMLite also inserts a member whose id is unset. When it is
	 * queried, the full member is loaded rather than just its id.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private HLMember member;
	/**
	 * The same create and refresh rules apply to place.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private HLPlace place;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long commentCount;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long likeCount;
	/**
	 * BOOLEAN_OBJ keeps null distinct from false in the row, even though the getter cannot report
	 * that difference.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN_OBJ)
	private Boolean isWishlisted;

	/**
	 * Constructors
	 */
	public HLExperience() {
	}

	/**
	 * Getter/Setter
	 */
	@JsonProperty("experienceId")
	public Long getId() {
		return id;
	}

	@JsonProperty("experienceId")
	public void setId(Long id) {
		this.id = id;
	}

	@JsonProperty("description")
	public String getDescription() {
		return description;
	}

	@JsonProperty("description")
	public void setDescription(String description) {
		this.description = description;
	}

	@JsonProperty("member")
	public HLMember getMember() {
		return member;
	}

	@JsonProperty("member")
	public void setMember(HLMember member) {
		this.member = member;
	}

	/**
	 * Returns a primitive from a Long field: a missing imageId reads as 0, as does videoId, and a
	 * missing isWishlisted as false.
	 */
	@JsonProperty("imageId")
	public long getImageId() {
		return imageId == null ? 0 : imageId;
	}

	@JsonProperty("imageId")
	public void setImageId(Long imageId) {
		this.imageId = imageId;
	}

	@JsonProperty("videoId")
	public long getVideoId() {
		return videoId == null ? 0 : videoId;
	}

	@JsonProperty("videoId")
	public void setVideoId(Long videoId) {
		this.videoId = videoId;
	}

	/**
	 * The JSON field category carries the id; the name arrives separately as categoryName.
	 */
	@JsonProperty("category")
	public Long getCategoryId() {
		return categoryId;
	}

	@JsonProperty("category")
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	@JsonProperty("place")
	public HLPlace getPlace() {
		return place;
	}

	@JsonProperty("place")
	public void setPlace(HLPlace place) {
		this.place = place;
	}

	/**
	 * The pattern has no time-zone part and none is set here, so Jackson's default time zone
	 * applies when specificTime is read or written.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.S", shape = JsonFormat.Shape.STRING)
	@JsonProperty("specificTime")
	public Date getCreated() {
		return created;
	}

	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.S", shape = JsonFormat.Shape.STRING)
	@JsonProperty("specificTime")
	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Unlike imageId and videoId, commentCount and likeCount return null when missing.
	 */
	@JsonProperty("commentCount")
	public Long getCommentCount() {
		return commentCount;
	}

	@JsonProperty("commentCount")
	public void setCommentCount(Long commentCount) {
		this.commentCount = commentCount;
	}
	
	/**
	 * Explicit names tie the getter isWishlisted to the setter setIsWishlisted, whose bean-derived
	 * names would otherwise differ.
	 */
	@JsonProperty("userHasWishlisted")
	public boolean isWishlisted() {
		return isWishlisted != null && isWishlisted;
	}
	
	@JsonProperty("userHasWishlisted")
	public void setIsWishlisted(Boolean isWishlisted) {
		this.isWishlisted = isWishlisted;
	}

	@JsonProperty("expByPlace")
	public Long getNumberOfExperiences() {
		return numberOfExperiences;
	}

	@JsonProperty("expByPlace")
	public void setNumberOfExperiences(Long numberOfExperiences) {
		this.numberOfExperiences = numberOfExperiences;
	}

	@JsonProperty("likeCount")
	public Long getLikeCount() {
		return likeCount;
	}

	@JsonProperty("likeCount")
	public void setLikeCount(Long likeCount) {
		this.likeCount = likeCount;
	}

	@JsonProperty("categoryName")
	public String getCategoryName() {
		return categoryName;
	}

	@JsonProperty("categoryName")
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
