/*
 * Models a comment both as an ORMLite row in hlcomment and as a Jackson-bound server object, with
 * JSON names such as cId, expId and timeStamp mapped onto fields. createListWithJSONString parses
 * a reply shaped as status plus result. Only a Valid status with a result array yields a list;
 * otherwise it logs and returns null. Rows get a locally generated id, while commentId holds the
 * unique server id, and experience and member link to rows in their own tables.
 */
package com.ralvotec.heyletsapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.noveogroup.android.log.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reply fields without a matching property are skipped instead of making treeToValue fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "hlcomment")
public class HLComment implements Parcelable {

	/**
	 * Members
	 */
	@DatabaseField(dataType = DataType.LONG_OBJ, generatedId = true)
	private Long id;
	@DatabaseField(dataType = DataType.STRING)
	private String body;
	/**
	 * Unique, so inserting a second row with the same server cId is rejected by the database.
	 */
	@DatabaseField(dataType = DataType.LONG_OBJ, unique = true)
	private Long commentId;
	@DatabaseField(dataType = DataType.DATE)
	private Date created;
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer shouldBeDeleted;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long experienceId;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long memberId;
	/**
	 * Only the linked HLExperience's id is stored and loaded; its other fields stay empty unless
	 * refreshed.
	 */
	@DatabaseField(foreign = true, foreignColumnName = "id")
	private HLExperience experience;
	/**
	 * Joined on HLMember's memberId column, separate from the plain memberId value above.
	 */
	@DatabaseField(foreign = true, foreignColumnName = "memberId")
	private HLMember member;
	/**
	 * posted, modified and failed carry no JsonProperty, so Jackson binds them by their bean
	 * names.
	 */
	@DatabaseField(dataType = DataType.DATE)
	private Date posted;
	@DatabaseField(dataType = DataType.DATE)
	private Date modified;
	@DatabaseField(dataType = DataType.DATE)
	private Date failed;

	/**
	 * Constructors
	 */
	public HLComment() {
	}

	/**
	 * Creates and returns the list of comment objects from json string
	 * 
	 * @param jsonString
	 *            JSON string we want to get comment objects from
	 * @return List of comment objects or null
	 * @throws IOException
	 */
	public static List<HLComment> createListWithJSONString(String jsonString) throws IOException {

		List<HLComment> returnValue = null;
		ObjectMapper m = new ObjectMapper();

		// readTree throws IOException on malformed JSON; a body without a "status" field is not
		// "Valid".
		JsonNode rootNode = m.readTree(jsonString);
		JsonNode internalStatus = rootNode.path("status");
		if (internalStatus.asText("").equals("Valid")) {
			// A Valid status with no result field logs and leaves the return value null.
			if (rootNode.get("result") == null) {
				Log.e("No 'result' field");
			} else {
				// Result exists, we call treeToValue method of ObjectMapper
				// to create the comment objects

				ObjectMapper mapper = new ObjectMapper();
				// A second mapper carries the date format, so timeStamp strings with a
				// fractional-second part are parsed and read as UTC; the first mapper only builds
				// the tree.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				mapper.setDateFormat(df);

				// result must be a JSON array; each element becomes one HLComment.
				HLComment[] commentsList = mapper.treeToValue(rootNode.get("result"), HLComment[].class);
				// Copying into an ArrayList lets the returned list grow or shrink, which the
				// fixed-size Arrays.asList view does not allow.
				returnValue = new ArrayList<>(Arrays.asList(commentsList));
			}
		} else {
			Log.e("Comments fetching failed");
		}

		return returnValue;
	}

	/**
	 * Get/Set
	 */
	@JsonProperty("body")
	public String getBody() {
		return body;
	}

	@JsonProperty("body")
	public void setBody(String body) {
		this.body = body;
	}

	@JsonProperty("cId")
	public Long getCommentId() {
		return commentId;
	}

	@JsonProperty("cId")
	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	@JsonProperty("timeStamp")
	public Date getCreated() {
		return created;
	}

	@JsonProperty("timeStamp")
	public void setCreated(Date created) {
		this.created = created;
	}

	@JsonProperty("deleted")
	public Integer getShouldBeDeleted() {
		return shouldBeDeleted;
	}

	@JsonProperty("deleted")
	public void setShouldBeDeleted(Integer shouldBeDeleted) {
		this.shouldBeDeleted = shouldBeDeleted;
	}

	@JsonProperty("expId")
	public Long getExperienceId() {
		return experienceId;
	}

	@JsonProperty("expId")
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

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public Date getPosted() {
		return posted;
	}

	public void setPosted(Date posted) {
		this.posted = posted;
	}

	public Date getFailed() {
		return failed;
	}

	public void setFailed(Date failed) {
		this.failed = failed;
	}
	
	public void setMember(HLMember member) { this.member = member; }
	
	public HLMember getMember() { return member; }
	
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

}
