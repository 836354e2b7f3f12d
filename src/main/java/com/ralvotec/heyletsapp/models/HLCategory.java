/*
 * Models a category as an ORMLite row in hlcategory, as a Jackson-bound object under the JSON
 * names value, label and graphic, and as a Parcelable. Categories form a tree. parent is stored as
 * the parent's categoryID in parentCategoryId, and childCategories is its inverse, loaded lazily
 * from rows whose parent points here and sorted by name. writeToParcel and the private Parcel
 * constructor must keep the same field order, and neither handles childCategories.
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

import java.io.Serializable;
import java.util.Date;

/**
 * JSON keys without a matching property are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "hlcategory")
public class HLCategory implements Serializable, Parcelable{

	/**
	 * Members.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CATEGORY_ID, id = true, dataType=DataType.LONG_OBJ)
	private Long 					categoryID;
	
	/**
	 * Also the sort column for childCategories.
	 */
	@DatabaseField(columnName = COLUMN_NAME_NAME, dataType=DataType.STRING)
	private String 					name;
	
	@DatabaseField(dataType=DataType.DATE)
	private Date 					createdAt;
	
	@DatabaseField(dataType=DataType.DATE)
	private Date 					updatedAt;
	
	@DatabaseField(dataType=DataType.STRING)
	private String					iconTitle;
	
	/**
	 * A self reference; ORMLite stores only the parent's categoryID here, and the parent's other
	 * fields stay unloaded until it is refreshed.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PARENT_CATEGORY, foreign = true, foreignColumnName="categoryID")
	private HLCategory 				parent;	
	
	/**
	 * Lazy, so it queries the database when iterated; it is null on instances built by Jackson, by
	 * the public constructor or from a Parcel.
	 */
	@ForeignCollectionField(eager = false, orderColumnName = COLUMN_NAME_NAME, orderAscending = true, foreignFieldName = "parent")
	ForeignCollection<HLCategory> 	childCategories;	
	
	/**
	 * Columns names
	 */
	public static final String COLUMN_NAME_CATEGORY_ID = "categoryID";
	/**
	 * These constants are referenced inside annotations, so they must stay compile-time constants.
	 */
	public static final String COLUMN_NAME_PARENT_CATEGORY = "parentCategoryId";
	public static final String COLUMN_NAME_NAME = "name";
	
	
	/*
	 * Constructors
	 */
	public HLCategory() {
	}
	
	/**
	 *  Getter / Setter
	 */
	@JsonProperty("value")
	public Long getCategoryID() {
		return categoryID;
	}

	@JsonProperty("value")
	public void setCategoryID(Long categoryID) {
		this.categoryID = categoryID;
	}

	
	@JsonProperty("label")
	public String getName() {
		return name;
	}
	
	@JsonProperty("label")
	public void setName(String name) {
		this.name = name;
	}
	
	@JsonIgnore
	public Date getCreatedAt() {
		return createdAt;
	}

	@JsonIgnore
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	@JsonIgnore
	public Date getUpdatedAt() {
		return updatedAt;
	}

	@JsonIgnore
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	@JsonProperty("graphic")
	public String getIconTitle() {
		return iconTitle;
	}
	
	@JsonProperty("graphic")
	public void setIconTitle(String iconTitle) {
		this.iconTitle = iconTitle;
	}

	@JsonIgnore
	public HLCategory getParent() {
		return parent;
	}	
	
	@JsonIgnore
	public ForeignCollection<HLCategory> getChildCategories() {
		return childCategories;
	}
	
	@JsonIgnore
	public void setParent(HLCategory parent)
	{
		this.parent = parent;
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
		// writeValue records a type tag, so a null categoryID survives the round trip.
		dest.writeValue(this.categoryID);
		dest.writeString(this.name);
		// -1 stands for a null date, so a Date whose time is exactly -1 ms comes back as null.
		dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
		dest.writeLong(this.updatedAt != null ? this.updatedAt.getTime() : -1);
		dest.writeString(this.iconTitle);
		// parent goes through Java serialization, which carries its own parent chain with it.
		dest.writeSerializable(this.parent);
	}

	public static final Parcelable.Creator<HLCategory> CREATOR = new Parcelable.Creator<HLCategory>() {

		@Override
		public HLCategory createFromParcel(Parcel source) {
			return new HLCategory(source);
		}

		@Override
		public HLCategory[] newArray(int size) {

			return new HLCategory[size];
		}

	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; changing the order on one side
	 * shifts every later field.
	 */
	private HLCategory(Parcel in) {
		this.categoryID = (Long) in.readValue(Long.class.getClassLoader());
		this.name = in.readString();
				
		long tmpCreatedAt = in.readLong();
		this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
		
		long tmpUpdatedAt = in.readLong();
		this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
		
		this.iconTitle = in.readString();
		this.parent = (HLCategory) in.readSerializable();
	}


}
