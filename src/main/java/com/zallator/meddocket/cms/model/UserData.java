/*
 * Clinic user record shared by the Gson parse of the clinic user answer and the local table. It
 * carries the sign-in name and password, names, type, role, registration number, parent id, active
 * and deleted flags and date texts from the server, while id and fresh are local. Booleans read
 * false, and boxed or String fields read null, when their key is absent.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * A clinic user (user_details row, GetAllClinicUserData item) with its sign-in name and
 * password, user type, role and parent (clinic) id.
 */
public class UserData implements WsModel, Model {

	private static final String USER_ID = "UserID";
	private static final String MED_DOCKET_ID = "MedDocketID";
	private static final String USER_TYPE_ID = "UserTypeID";
	private static final String USER_NAME = "UserName";
	private static final String PASSWORD = "Password";
	private static final String F_NAME = "FName";
	private static final String L_NAME = "LName";
	private static final String M_NAME = "MName";
	/**
	 * Spelled "AllowNoOfUsers", unlike GroupData's "AllowedNoOfUsers"; each constant has to match
	 * its own answer's key.
	 */
	private static final String ALLOW_NO_OF_USERS = "AllowNoOfUsers";
	private static final String ACTIVE = "IsActive";
	private static final String DELETED = "IsDeleted";
	private static final String MOBILE_NO = "MobileNo";
	private static final String ROLE_NAME = "RoleName";
	private static final String REGISTRATION_NO = "RegistrationNo";
	private static final String PARENT_ID = "ParentID";
	private static final String APP_LAST_LOGIN_DATE = "AppLastLoginDate";
	private static final String DATE_CREATED = "DateCreated";
	private static final String DATE_MODIFIED = "DateModified";

	private Long id;

	/**
	 * No SerializedName; parsing leaves it false unless the JSON has a "fresh" key, and setFresh
	 * changes it.
	 */
	private boolean fresh;

	@SerializedName(USER_ID)
	private Long userId;

	/**
	 * Text rather than a number, so the value survives exactly as sent.
	 */
	@SerializedName(MED_DOCKET_ID)
	private String medDocketId;

	/**
	 * A boxed id that is null when UserTypeID is absent; compare it with equals, because == on two
	 * Long objects compares identity, and two separate Long values of 200 fall outside the small
	 * cached range and compare unequal.
	 */
	@SerializedName(USER_TYPE_ID)
	private Long userTypeId;

	@SerializedName(USER_NAME)
	private String userName;

	/**
	 * Held as the String the answer carried; this class neither transforms nor clears it, and
	 * serializing the object writes it back under "Password".
	 */
	@SerializedName(PASSWORD)
	private String password;

	/**
	 * The key order differs from PatientData, but Gson matches fields by key name, so the order
	 * has no effect.
	 */
	@SerializedName(F_NAME)
	private String fName;

	@SerializedName(L_NAME)
	private String lName;

	@SerializedName(M_NAME)
	private String mName;

	@SerializedName(ALLOW_NO_OF_USERS)
	private Long allowNoOfUsers;

	@SerializedName(ACTIVE)
	private boolean active;

	/**
	 * An absent IsActive or IsDeleted key, or a JSON null, leaves these flags false.
	 */
	@SerializedName(DELETED)
	private boolean deleted;

	@SerializedName(MOBILE_NO)
	private String mobileNo;

	@SerializedName(ROLE_NAME)
	private String roleName;

	@SerializedName(REGISTRATION_NO)
	private String registrationNo;

	/**
	 * Boxed, so a user whose answer has no ParentID gets null here rather than 0.
	 */
	@SerializedName(PARENT_ID)
	private Long parentId;

	/**
	 * Login and record dates are kept as the server's text, with no parsing.
	 */
	@SerializedName(APP_LAST_LOGIN_DATE)
	private String appLastLoginDate;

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

	public String getMedDocketId() {
		return medDocketId;
	}

	public void setMedDocketId(String medDocketId) {
		this.medDocketId = medDocketId;
	}

	public Long getUserTypeId() {
		return userTypeId;
	}

	public void setUserTypeId(Long userTypeId) {
		this.userTypeId = userTypeId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getlName() {
		return lName;
	}

	public void setlName(String lName) {
		this.lName = lName;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public Long getAllowNoOfUsers() {
		return allowNoOfUsers;
	}

	public void setAllowNoOfUsers(Long allowNoOfUsers) {
		this.allowNoOfUsers = allowNoOfUsers;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRegistrationNo() {
		return registrationNo;
	}

	public void setRegistrationNo(String registrationNo) {
		this.registrationNo = registrationNo;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getAppLastLoginDate() {
		return appLastLoginDate;
	}

	public void setAppLastLoginDate(String appLastLoginDate) {
		this.appLastLoginDate = appLastLoginDate;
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
}
