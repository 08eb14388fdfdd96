/*
 * Gson wrapper whose only own field binds the "ClinicUsersDetails" JSON array to a list of
 * UserData; unlike several models, it implements WsModel but not Model.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User extends Base implements WsModel{
	
	private static final String USER_DETAILS = "ClinicUsersDetails";
	
	@SerializedName(USER_DETAILS)
	private List<UserData> clinicUserDetails;
	
	public List<UserData> getClinicUserDetails() {
		return clinicUserDetails;
	}

	public void setClinicUserDetails(List<UserData> clinicUserDetails) {
		this.clinicUserDetails = clinicUserDetails;
	}
	
}
