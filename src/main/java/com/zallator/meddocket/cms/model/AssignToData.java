/*
 * Gson maps the keyed fields, while equals, hashCode and toString let instances serve as spinner
 * items that can be found again by doctor or group. Equality looks only at userId, so two entries
 * for the same doctor with a different assignedTo, type or name count as the same. It does not
 * extend Base, so error keys in a reply are not kept.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * A doctor or group (userId) that a clinic user (assignedTo) may act for; also a letterhead
 * assignment (assigned_to and letter_head_assigned_to rows).
 */
public class AssignToData implements WsModel, Model {

	private static final String ID = "ID";
	private static final String USER_ID = "UserID";
	private static final String ASSIGNED_TO = "AssignedTo";
	private static final String DOCTOR_NAME = "DoctorName";
	private static final String TYPE = "Type";
	private static final String DATE_CREATED = "DateCreated";
	private static final String DATE_MODIFIED = "DateModified";

	/**
	 * Sent as "ID": a letterhead assignment carries the letterhead id here, which
	 * becomes its _id in letter_head_assigned_to.
	 */
	@SerializedName(ID)
	private Long id;

	/**
	 * No SerializedName, so Gson uses the Java name, fresh; it plays no part in equality.
	 */
	private boolean fresh;

	@SerializedName(USER_ID)
	private Long userId;

	@SerializedName(ASSIGNED_TO)
	private Long assignedTo;

	@SerializedName(DOCTOR_NAME)
	private String doctorName;

	@SerializedName(TYPE)
	private String type;

	@SerializedName(DATE_CREATED)
	private String dateCreated;

	@SerializedName(DATE_MODIFIED)
	private String dateModified;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public boolean isFresh() {
		return fresh;
	}

	public void setFresh(boolean fresh) {
		this.fresh = fresh;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getAssignedTo() {
		return assignedTo;
	}

	public void setAssignedTo(Long assignedTo) {
		this.assignedTo = assignedTo;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	/**
	 * Consistent with equals: hashes only userId.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: userId 7 gives 31 * 1 + 7 = 38, and a null userId gives 31.
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	/**
	 * Two entries are equal when their userId (the doctor or group id) is equal, so a spinner row
	 * matches the row read back from assigned_to for the same doctor.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof also turns away null and lets subclasses through.
		if (!(obj instanceof AssignToData)) {
			return false;
		}
		AssignToData other = (AssignToData) obj;
		// Two entries that both lack a userId are equal to each other.
		if (userId == null) {
			return other.userId == null;
		}
		return userId.equals(other.userId);
	}

	/**
	 * Spinners show an entry through toString().
	 */
	@Override
	public String toString() {
		// Returns null when doctorName was never set.
		return doctorName;
	}
}
