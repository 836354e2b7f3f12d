/*
 * Place record that Jackson fills from server JSON and ORMLite keeps in the hlplace table, keyed
 * by the server's placeId. Most fields have a @JsonProperty setter; some have only a getter or
 * only a setter, and unknown keys are ignored. Besides plain accessors it derives two kinds of
 * values. getPlaceLat and getPlaceLon fall back to the main coordinates, and getPlaceString builds
 * display text from the address and the neighborhood.
 */
package com.ralvotec.heyletsapp.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Cached places; id is the server "placeId".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "hlplace")
public class HLPlace implements Serializable {

	/**
	 * Display formats for getPlaceString; there is only one, and that method does not read its
	 * argument.
	 */
	public enum PLACE_FORMAT_TYPES {
		PFT_STREET_NL_NEIGHBORHOOD
	}

	/**
	 * Members
	 */
	@DatabaseField(id = true, dataType = DataType.LONG_OBJ)
	private Long id;
	/**
	 * Columns take the field names; boxed types keep absent values null.
	 */
	@DatabaseField(dataType = DataType.STRING)
	private String name;
	@DatabaseField(dataType = DataType.STRING)
	private String placeName;
	/**
	 * lat and lon are the coordinates UberMan uses in its product query and its drop-off.
	 */
	@DatabaseField(dataType = DataType.DOUBLE_OBJ)
	private Double lat;
	@DatabaseField(dataType = DataType.DOUBLE_OBJ)
	private Double lon;
	/**
	 * Read only through getPlaceLat and getPlaceLon, which use lat and lon when these are null.
	 */
	@DatabaseField(dataType = DataType.DOUBLE_OBJ)
	private Double placeLat;
	@DatabaseField(dataType = DataType.DOUBLE_OBJ)
	private Double placeLon;
	@DatabaseField(dataType = DataType.STRING)
	private String address;
	@DatabaseField(dataType = DataType.STRING)
	private String address2;
	@DatabaseField(dataType = DataType.STRING)
	private String neighborhood;
	@DatabaseField(dataType = DataType.STRING)
	private String city;
	@DatabaseField(dataType = DataType.STRING)
	private String locality;
	@DatabaseField(dataType = DataType.STRING)
	private String location;
	@DatabaseField(dataType = DataType.STRING)
	private String region;
	@DatabaseField(dataType = DataType.STRING)
	private String regionCode;
	@DatabaseField(dataType = DataType.STRING)
	private String country;
	@DatabaseField(dataType = DataType.STRING)
	private String postCode;
	@DatabaseField(dataType = DataType.STRING)
	private String phone;
	@DatabaseField(dataType = DataType.STRING)
	private String website;
	@DatabaseField(dataType = DataType.STRING)
	private String openHours;
	@DatabaseField(dataType = DataType.STRING)
	private String dealDescription;
	@DatabaseField(dataType = DataType.STRING)
	private String dealUrl;
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long categoryId;
	@DatabaseField(dataType = DataType.STRING)
	private String categoryName;
	@DatabaseField(dataType = DataType.STRING)
	private String factualId;
	/**
	 * Jackson parses these with its default Date handling, which accepts epoch milliseconds or
	 * ISO-8601 text.
	 */
	@DatabaseField(dataType = DataType.DATE)
	private Date created;
	@DatabaseField(dataType = DataType.DATE)
	private Date modified;
	// From the place search only; not stored.
	private double distanceInKilometers;

	/**
	 * Constructors
	 */
	public HLPlace() {
	}

	/**
	 * Getter/Setter
	 */
	@JsonProperty("placeId")
	public Long getId() {
		return id;
	}

	@JsonProperty("placeId")
	public void setId(Long id) {
		// The JSON key "placeId" fills id, which is also the hlplace primary key.
		this.id = id;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("placeName")
	public String getPlaceName() {
		return placeName;
	}

	@JsonProperty("lat")
	public Double getLat() {
		return lat;
	}

	@JsonProperty("lat")
	public void setLat(Double lat) {
		this.lat = lat;
	}

	@JsonProperty("lon")
	public Double getLon() {
		return lon;
	}

	@JsonProperty("lon")
	public void setLon(Double lon) {
		this.lon = lon;
	}

	@JsonProperty("address")
	public String getAddress() {
		return address;
	}

	@JsonProperty("address")
	public void setAddress(String address) {
		this.address = address;
	}

	@JsonProperty("address2")
	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	@JsonProperty("neighborhood")
	public String getNeighborhood() {
		return neighborhood;
	}

	@JsonProperty("neighborhood")
	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	@JsonProperty("city")
	public void setCity(String city) {
		this.city = city;
	}

	@JsonProperty("locality")
	public void setLocality(String locality) {
		this.locality = locality;
	}

	@JsonProperty("location")
	public void setLocation(String location) {
		this.location = location;
	}

	@JsonProperty("region")
	public void setRegion(String region) {
		this.region = region;
	}

	@JsonProperty("regionCode")
	public String getRegionCode() {
		return regionCode;
	}

	@JsonProperty("regionCode")
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	@JsonProperty("country")
	public String getCountry() {
		return country;
	}

	@JsonProperty("country")
	public void setCountry(String country) {
		this.country = country;
	}

	@JsonProperty("postCode")
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	@JsonProperty("phone")
	public String getPhone() {
		return phone;
	}

	@JsonProperty("phone")
	public void setPhone(String phone) {
		this.phone = phone;
	}

	@JsonProperty("website")
	public String getWebsite() {
		return website;
	}

	@JsonProperty("website")
	public void setWebsite(String website) {
		this.website = website;
	}

	@JsonProperty("openHours")
	public void setOpenHours(String openHours) {
		this.openHours = openHours;
	}

	@JsonProperty("dealDescription")
	public void setDealDescription(String dealDescription) {
		this.dealDescription = dealDescription;
	}

	@JsonProperty("dealUrl")
	public void setDealUrl(String dealUrl) {
		this.dealUrl = dealUrl;
	}

	@JsonProperty("categoryId")
	public Long getCategoryId() {
		return categoryId;
	}

	@JsonProperty("categoryId")
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	@JsonProperty("categoryName")
	public String getCategoryName() {
		return categoryName;
	}

	@JsonProperty("factualId")
	public String getFactualId() {
		return factualId;
	}

	@JsonProperty("created")
	public Date getCreated() {
		return created;
	}

	@JsonProperty("created")
	public void setCreated(Date created) {
		this.created = created;
	}

	@JsonProperty("modified")
	public void setModified(Date modified) {
		this.modified = modified;
	}

	// The search coordinates, or lat/lon when the place has none.
	@JsonProperty("placeLat")
	public Double getPlaceLat() {
		// For example, placeLat null and lat 40.4 gives 40.4; if both are null the result is null.
		return placeLat != null ? placeLat : lat;
	}

	@JsonProperty("placeLon")
	public Double getPlaceLon() {
		// Same fallback as getPlaceLat, using lon.
		return placeLon != null ? placeLon : lon;
	}

	@JsonProperty("distanceInKilometers")
	public double getDistanceInKilometers() {
		// A primitive, so it reads 0.0 when the JSON had no distance.
		return distanceInKilometers;
	}

	// PFT_STREET_NL_NEIGHBORHOOD: the street address, then the neighborhood on a new line.
	public String getPlaceString(PLACE_FORMAT_TYPES format) {
		// For example, address "12 High St" and neighborhood "Old Town" give "12 High St\nOld
		// Town". An empty neighborhood gives the street alone, and a null address with a
		// neighborhood gives text starting with the newline.
		String street = address != null ? address : "";
		return TextUtils.isEmpty(neighborhood) ? street : street + "\n" + neighborhood;
	}
}
