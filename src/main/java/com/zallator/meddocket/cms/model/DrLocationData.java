/*
 * Holds one location record for a doctor as read from and written to JSON through Gson. Each
 * annotated field is bound to a fixed key by the string constants at the bottom of the class, and
 * every field has a plain getter and setter. The record carries a location id, a display name, a
 * colour, group and user ids, active and deleted flags, creation and modification stamps, and, for
 * each of the seven weekdays, two from/to time pairs kept as raw strings. Identity for equals and
 * hashCode rests only on locationId, and toString yields the location name, so instances with the
 * same locationId collapse into one entry in hash-based collections.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

public class DrLocationData implements WsModel, Model {

    private Long id;
    /**
     * Flag with no annotated key of its own; like id it is not transient, so Gson would still map
     * it under "fresh". Being a primitive, it starts false.
     */
    private boolean fresh;

    /**
     * Ids are boxed Longs, so a key missing from the JSON leaves them null rather than 0.
     * locationId is the only field that equals and hashCode look at.
     */
    @SerializedName(LOCATION_ID)
    private Long locationId;
    @SerializedName(LOCATION)
    private String location;
    @SerializedName(COLOR)
    private String color;
    @SerializedName(GROUP_ID)
    private Long groupId;
    @SerializedName(USER_ID)
    private Long userId;
    /**
     * Primitive booleans stay false when IsActive or IsDeleted is absent from the JSON, because
     * Gson only assigns the keys it finds.
     */
    @SerializedName(IS_ACTIVE)
    private boolean active;
    /**
     * Each weekday has two slots, 1 and 2, and each slot has a from time and a to time. All of
     * them are stored as the raw strings received, with no parsing or validation in this class,
     * and nothing here checks that a from time precedes its to time.
     */
    @SerializedName(MON_FRM_TIME1)
    private String monFrmTime1;
    @SerializedName(MON_FRM_TIME2)
    private String monFrmTime2;
    @SerializedName(MON_TO_TIME1)
    private String monToTime1;
    @SerializedName(MON_TO_TIME2)
    private String monToTime2;
    @SerializedName(TUES_FRM_TIME1)
    private String tuesFrmTime1;
    @SerializedName(TUES_FRM_TIME2)
    private String tuesFrmTime2;
    @SerializedName(TUES_TO_TIME1)
    private String tuesToTime1;
    @SerializedName(TUES_TO_TIME2)
    private String tuesToTime2;
    @SerializedName(WED_FRM_TIME1)
    private String wedFrmTime1;
    @SerializedName(WED_FRM_TIME2)
    private String wedFrmTime2;
    @SerializedName(WED_TO_TIME1)
    private String wedToTime1;
    @SerializedName(WED_TO_TIME2)
    private String wedToTime2;
    @SerializedName(THURS_FRM_TIME1)
    private String thursFrmTime1;
    @SerializedName(THURS_FRM_TIME2)
    private String thursFrmTime2;
    @SerializedName(THURS_TO_TIME1)
    private String thursToTime1;
    @SerializedName(THURS_TO_TIME2)
    private String thursToTime2;
    @SerializedName(FRI_FRM_TIME1)
    private String friFrmTime1;
    @SerializedName(FRI_FRM_TIME2)
    private String friFrmTime2;
    @SerializedName(FRI_TO_TIME1)
    private String friToTime1;
    @SerializedName(FRI_TO_TIME2)
    private String friToTime2;
    @SerializedName(SAT_FRM_TIME1)
    private String satFrmTime1;
    @SerializedName(SAT_FRM_TIME2)
    private String satFrmTime2;
    @SerializedName(SAT_TO_TIME1)
    private String satToTime1;
    @SerializedName(SAT_TO_TIME2)
    private String satToTime2;
    @SerializedName(SUN_FRM_TIME1)
    private String sunFrmTime1;
    @SerializedName(SUN_FRM_TIME2)
    private String sunFrmTime2;
    @SerializedName(SUN_TO_TIME1)
    private String sunToTime1;
    @SerializedName(SUN_TO_TIME2)
    private String sunToTime2;
    @SerializedName(IS_DELETED)
    private boolean deleted;
    /**
     * Both stamps are kept as unparsed strings. The modified stamp is bound to the key
     * ModifiedDate, not DateModified, as set by the constant below.
     */
    @SerializedName(DATE_CREATED)
    private String dateCreated;
    @SerializedName(DATE_MODIFIED)
    private String dateModified;

    /**
     * Gson can build the record through this constructor; all fields start at null or false until
     * assigned.
     */
    public DrLocationData() {
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The weekday accessors below run alphabetically by day (Fri, Mon, Sat, Sun, Thurs, Tues,
     * Wed), not in week order. Each is a plain pass-through with no conversion.
     */
    public String getFriFrmTime1() {
        return friFrmTime1;
    }

    public void setFriFrmTime1(String friFrmTime1) {
        this.friFrmTime1 = friFrmTime1;
    }

    public String getFriFrmTime2() {
        return friFrmTime2;
    }

    public void setFriFrmTime2(String friFrmTime2) {
        this.friFrmTime2 = friFrmTime2;
    }

    public String getFriToTime1() {
        return friToTime1;
    }

    public void setFriToTime1(String friToTime1) {
        this.friToTime1 = friToTime1;
    }

    public String getFriToTime2() {
        return friToTime2;
    }

    public void setFriToTime2(String friToTime2) {
        this.friToTime2 = friToTime2;
    }

    public String getMonFrmTime1() {
        return monFrmTime1;
    }

    public void setMonFrmTime1(String monFrmTime1) {
        this.monFrmTime1 = monFrmTime1;
    }

    public String getMonFrmTime2() {
        return monFrmTime2;
    }

    public void setMonFrmTime2(String monFrmTime2) {
        this.monFrmTime2 = monFrmTime2;
    }

    public String getMonToTime1() {
        return monToTime1;
    }

    public void setMonToTime1(String monToTime1) {
        this.monToTime1 = monToTime1;
    }

    public String getMonToTime2() {
        return monToTime2;
    }

    public void setMonToTime2(String monToTime2) {
        this.monToTime2 = monToTime2;
    }

    public String getSatFrmTime1() {
        return satFrmTime1;
    }

    public void setSatFrmTime1(String satFrmTime1) {
        this.satFrmTime1 = satFrmTime1;
    }

    public String getSatFrmTime2() {
        return satFrmTime2;
    }

    public void setSatFrmTime2(String satFrmTime2) {
        this.satFrmTime2 = satFrmTime2;
    }

    public String getSatToTime1() {
        return satToTime1;
    }

    public void setSatToTime1(String satToTime1) {
        this.satToTime1 = satToTime1;
    }

    public String getSatToTime2() {
        return satToTime2;
    }

    public void setSatToTime2(String satToTime2) {
        this.satToTime2 = satToTime2;
    }

    public String getSunFrmTime1() {
        return sunFrmTime1;
    }

    public void setSunFrmTime1(String sunFrmTime1) {
        this.sunFrmTime1 = sunFrmTime1;
    }

    public String getSunFrmTime2() {
        return sunFrmTime2;
    }

    public void setSunFrmTime2(String sunFrmTime2) {
        this.sunFrmTime2 = sunFrmTime2;
    }

    public String getSunToTime1() {
        return sunToTime1;
    }

    public void setSunToTime1(String sunToTime1) {
        this.sunToTime1 = sunToTime1;
    }

    public String getSunToTime2() {
        return sunToTime2;
    }

    public void setSunToTime2(String sunToTime2) {
        this.sunToTime2 = sunToTime2;
    }

    public String getThursFrmTime1() {
        return thursFrmTime1;
    }

    public void setThursFrmTime1(String thursFrmTime1) {
        this.thursFrmTime1 = thursFrmTime1;
    }

    public String getThursFrmTime2() {
        return thursFrmTime2;
    }

    public void setThursFrmTime2(String thursFrmTime2) {
        this.thursFrmTime2 = thursFrmTime2;
    }

    public String getThursToTime1() {
        return thursToTime1;
    }

    public void setThursToTime1(String thursToTime1) {
        this.thursToTime1 = thursToTime1;
    }

    public String getThursToTime2() {
        return thursToTime2;
    }

    public void setThursToTime2(String thursToTime2) {
        this.thursToTime2 = thursToTime2;
    }

    public String getTuesFrmTime1() {
        return tuesFrmTime1;
    }

    public void setTuesFrmTime1(String tuesFrmTime1) {
        this.tuesFrmTime1 = tuesFrmTime1;
    }

    public String getTuesFrmTime2() {
        return tuesFrmTime2;
    }

    public void setTuesFrmTime2(String tuesFrmTime2) {
        this.tuesFrmTime2 = tuesFrmTime2;
    }

    public String getTuesToTime1() {
        return tuesToTime1;
    }

    public void setTuesToTime1(String tuesToTime1) {
        this.tuesToTime1 = tuesToTime1;
    }

    public String getTuesToTime2() {
        return tuesToTime2;
    }

    public void setTuesToTime2(String tuesToTime2) {
        this.tuesToTime2 = tuesToTime2;
    }

    public String getWedFrmTime1() {
        return wedFrmTime1;
    }

    public void setWedFrmTime1(String wedFrmTime1) {
        this.wedFrmTime1 = wedFrmTime1;
    }

    public String getWedFrmTime2() {
        return wedFrmTime2;
    }

    public void setWedFrmTime2(String wedFrmTime2) {
        this.wedFrmTime2 = wedFrmTime2;
    }

    public String getWedToTime1() {
        return wedToTime1;
    }

    public void setWedToTime1(String wedToTime1) {
        this.wedToTime1 = wedToTime1;
    }

    public String getWedToTime2() {
        return wedToTime2;
    }

    public void setWedToTime2(String wedToTime2) {
        this.wedToTime2 = wedToTime2;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    /**
     * Returns the location name alone, or null when it is unset, so converting the object to a
     * string yields just the name.
     */
    @Override
    public String toString() {
        return this.location;
    }

    /**
     * Hashes only locationId, matching equals. With locationId 7 this gives 31 * 1 + 7 = 38, and a
     * null locationId gives 31. Changing locationId while the object is held in a HashSet, or used
     * as a HashMap key, would leave it filed under its old hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((locationId == null) ? 0 : locationId.hashCode());
        return result;
    }

    /**
     * Two records are equal exactly when their locationIds are equal or both null. Every other
     * field, including id, the time slots and deleted, is ignored, and the instanceof test also
     * accepts subclasses.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
}
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DrLocationData)) {
            return false;
}
        DrLocationData other = (DrLocationData) obj;
        // This comparison handles null: a null locationId matches only another null, so two
        // records that both lack a locationId count as equal.
        if (locationId == null) {
            if (other.locationId != null) {
                return false;
}
        } else if (!locationId.equals(other.locationId)) {
            return false;
}
        return true;
}

    private static final String LOCATION_ID = "LocationID";
    private static final String LOCATION = "Location";
    private static final String COLOR = "Color";
    private static final String GROUP_ID = "GroupID";
    private static final String USER_ID = "UserID";
    private static final String IS_ACTIVE = "IsActive";
    /**
     * The time-slot keys follow the pattern day, then Frm or To, then Time, then the slot number.
     * Tues and Thurs use longer day prefixes than the three-letter ones used for the other days.
     */
    private static final String MON_FRM_TIME1 = "MonFrmTime1";
    private static final String MON_FRM_TIME2 = "MonFrmTime2";
    private static final String MON_TO_TIME1 = "MonToTime1";
    private static final String MON_TO_TIME2 = "MonToTime2";
    private static final String TUES_FRM_TIME1 = "TuesFrmTime1";
    private static final String TUES_FRM_TIME2 = "TuesFrmTime2";
    private static final String TUES_TO_TIME1 = "TuesToTime1";
    private static final String TUES_TO_TIME2 = "TuesToTime2";
    private static final String WED_FRM_TIME1 = "WedFrmTime1";
    private static final String WED_FRM_TIME2 = "WedFrmTime2";
    private static final String WED_TO_TIME1 = "WedToTime1";
    private static final String WED_TO_TIME2 = "WedToTime2";
    private static final String THURS_FRM_TIME1 = "ThursFrmTime1";
    private static final String THURS_FRM_TIME2 = "ThursFrmTime2";
    private static final String THURS_TO_TIME1 = "ThursToTime1";
    private static final String THURS_TO_TIME2 = "ThursToTime2";
    private static final String FRI_FRM_TIME1 = "FriFrmTime1";
    private static final String FRI_FRM_TIME2 = "FriFrmTime2";
    private static final String FRI_TO_TIME1 = "FriToTime1";
    private static final String FRI_TO_TIME2 = "FriToTime2";
    private static final String SAT_FRM_TIME1 = "SatFrmTime1";
    private static final String SAT_FRM_TIME2 = "SatFrmTime2";
    private static final String SAT_TO_TIME1 = "SatToTime1";
    private static final String SAT_TO_TIME2 = "SatToTime2";
    private static final String SUN_FRM_TIME1 = "SunFrmTime1";
    private static final String SUN_FRM_TIME2 = "SunFrmTime2";
    private static final String SUN_TO_TIME1 = "SunToTime1";
    private static final String SUN_TO_TIME2 = "SunToTime2";
    private static final String IS_DELETED = "IsDeleted";
    private static final String DATE_CREATED = "DateCreated";
    /**
     * The Java name reads date modified but the key is ModifiedDate, unlike the DateCreated
     * pattern, so the JSON must carry ModifiedDate for dateModified to be filled.
     */
    private static final String DATE_MODIFIED = "ModifiedDate";
}
