/*
 * Member profile that serves three mappings at once. Jackson reads it from server JSON through the
 * @JsonProperty accessors, ORMLite stores it in the hlmember table keyed by memberId, and
 * Parcelable lets it pass between Android components. Unknown JSON keys are ignored. Comments come
 * through a lazy foreign collection that ORMLite fills, and getTopCategories queries the join
 * table on every call. Identity rests on the member id alone, so two copies of one member compare
 * equal and hash alike.
 */
package com.ralvotec.heyletsapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.util.Log;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cached members; id is the server "memberId".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "hlmember")
public class HLMember implements Parcelable, Serializable {

	/**
	 * Members
	 */
	@DatabaseField(id = true, columnName = "memberId", dataType = DataType.LONG_OBJ)
	private Long memberid;
	/**
	 * Columns take the field names unless columnName says otherwise; boxed types let values
	 * missing from the JSON stay null rather than zero.
	 */
	@DatabaseField(dataType = DataType.STRING)
	private String name;
	@DatabaseField(dataType = DataType.STRING)
	private String surname;
	@DatabaseField(dataType = DataType.STRING)
	private String email;
	@DatabaseField(dataType = DataType.STRING)
	private String phoneNumber;
	@DatabaseField(dataType = DataType.STRING)
	private String bio;
	@DatabaseField(dataType = DataType.DATE)
	private Date birthDate;
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer sex;
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer age;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long imgId;
	@DatabaseField(dataType = DataType.STRING)
	private String interests;
	@DatabaseField(dataType = DataType.STRING)
	private String status;
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer likeCount;
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer experienceCount;
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer followedByCount;
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer followingCount;
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer totalExperienceLikes;
	@DatabaseField(dataType = DataType.DOUBLE_OBJ)
	private Double lastLocationLatitude;
	@DatabaseField(dataType = DataType.DOUBLE_OBJ)
	private Double lastLocationLongitude;
	// Reverse side of HLComment.member.
	@ForeignCollectionField(eager = false)
	private ForeignCollection<HLComment> comments;
	// From the member JSON only; not stored.
	private List<Long> followerMemberIds = new ArrayList<Long>();

	/**
	 * Constructors
	 */
	public HLMember() {
	}

	/**
	 * Getter/Setter
	 */
	@JsonProperty("memberId")
	public Long getMemberid() {
		return memberid;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("surname")
	public String getSurname() {
		return surname;
	}

	@JsonProperty("email")
	public String getEmail() {
		return email;
	}

	@JsonProperty("phoneNumber")
	public String getPhoneNumber() {
		return phoneNumber;
	}

	@JsonProperty("bio")
	public String getBio() {
		return bio;
	}

	@JsonProperty("birthDate")
	public Date getBirthDate() {
		return birthDate;
	}

	@JsonProperty("sex")
	public Integer getSex() {
		return sex;
	}

	@JsonProperty("age")
	public Integer getAge() {
		return age;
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

	@JsonProperty("status")
	public String getStatus() {
		return status;
	}

	@JsonProperty("likeCount")
	public Integer getLikeCount() {
		return likeCount;
	}

	@JsonProperty("likeCount")
	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}

	@JsonProperty("experienceCount")
	public Integer getExperienceCount() {
		return experienceCount;
	}

	@JsonProperty("experienceCount")
	public void setExperienceCount(Integer experienceCount) {
		this.experienceCount = experienceCount;
	}

	@JsonProperty("followedByCount")
	public Integer getFollowedByCount() {
		return followedByCount;
	}

	@JsonProperty("followedByCount")
	public void setFollowedByCount(Integer followedByCount) {
		this.followedByCount = followedByCount;
	}

	@JsonProperty("followingCount")
	public Integer getFollowingCount() {
		return followingCount;
	}

	@JsonProperty("followingCount")
	public void setFollowingCount(Integer followingCount) {
		this.followingCount = followingCount;
	}

	@JsonProperty("totalExperienceLikes")
	public Integer getTotalExperienceLikes() {
		return totalExperienceLikes;
	}

	@JsonProperty("lastLocationLatitude")
	public Double getLastLocationLatitude() {
		return lastLocationLatitude;
	}

	@JsonProperty("lastLocationLongitude")
	public Double getLastLocationLongitude() {
		return lastLocationLongitude;
	}

	/**
	 * Returns the list itself, not a copy, so changes made through it change this member.
	 */
	@JsonProperty("followerMemberIds")
	public List<Long> getFollowerMemberIds() {
		return followerMemberIds;
	}

	/**
	 * Kept out of JSON. Only ORMLite fills this collection, so it is null on members built from
	 * JSON or a parcel.
	 */
	@JsonIgnore
	public ForeignCollection<HLComment> getComments() {
		return comments;
	}

	// The categories linked to this member in the hlmember_category table; empty if none.
	@JsonIgnore
	public List<HLCategory> getTopCategories() {
		// Each call builds a new list. A failed query is logged and gives the same empty list as a
		// member with no categories.
		List<HLCategory> categories = new ArrayList<HLCategory>();
		try {
			// Passing this member to queryForEq makes ORMLite match the foreign column against
			// this member's id.
			List<HLMember_Category> rows = DatabaseManager.getMember_CategoryDao().queryForEq(HLMember_Category.COLUMN_NAME_MEMBER, this);
			for (HLMember_Category row : rows) {
				categories.add(row.getCategory());
			}
		} catch (SQLException e) {
			Log.e("Top categories query failed", e);
		}
		return categories;
	}

	@Override
	public boolean equals(Object o) {
		// Equal only when both carry the same non-null id; a member without an id equals nothing,
		// not even itself.
		return o instanceof HLMember && memberid != null && memberid.equals(((HLMember) o).memberid);
	}

	@Override
	public int hashCode() {
		// Members without an id all hash to 0, which stays consistent with equals.
		return memberid != null ? memberid.hashCode() : 0;
	}

	/**
	 * Parcelable part
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor field by field; a
		// new field has to go in the same place in both. Boxed values use writeValue, which keeps
		// nulls, and strings use writeString, which also accepts null.
		dest.writeValue(memberid);
		dest.writeString(name);
		dest.writeString(surname);
		dest.writeString(email);
		dest.writeString(phoneNumber);
		dest.writeString(bio);
		// writeValue stores a Date as a Serializable value.
		dest.writeValue(birthDate);
		dest.writeValue(sex);
		dest.writeValue(age);
		dest.writeValue(imgId);
		dest.writeString(interests);
		dest.writeString(status);
		dest.writeValue(likeCount);
		dest.writeValue(experienceCount);
		dest.writeValue(followedByCount);
		dest.writeValue(followingCount);
		dest.writeValue(totalExperienceLikes);
		dest.writeValue(lastLocationLatitude);
		dest.writeValue(lastLocationLongitude);
		// writeList tags each Long with its type, so readList can rebuild it.
		dest.writeList(followerMemberIds);
	}

	/**
	 * Android looks up this static field by name to rebuild members from parcels.
	 */
	public static final Parcelable.Creator<HLMember> CREATOR = new Parcelable.Creator<HLMember>() {

		@Override
		public HLMember createFromParcel(Parcel source) {
			return new HLMember(source);
		}

		@Override
		public HLMember[] newArray(int size) {
			return new HLMember[size];
		}
	};

	private HLMember(Parcel in) {
		// readValue and readList use this loader to resolve the stored value classes.
		ClassLoader loader = HLMember.class.getClassLoader();
		memberid = (Long) in.readValue(loader);
		name = in.readString();
		surname = in.readString();
		email = in.readString();
		phoneNumber = in.readString();
		bio = in.readString();
		birthDate = (Date) in.readValue(loader);
		sex = (Integer) in.readValue(loader);
		age = (Integer) in.readValue(loader);
		imgId = (Long) in.readValue(loader);
		interests = in.readString();
		status = in.readString();
		likeCount = (Integer) in.readValue(loader);
		experienceCount = (Integer) in.readValue(loader);
		followedByCount = (Integer) in.readValue(loader);
		followingCount = (Integer) in.readValue(loader);
		totalExperienceLikes = (Integer) in.readValue(loader);
		lastLocationLatitude = (Double) in.readValue(loader);
		lastLocationLongitude = (Double) in.readValue(loader);
		// readList appends into the empty list that the field initializer already created, so the
		// result holds exactly the parceled ids.
		in.readList(followerMemberIds, loader);
	}
}
