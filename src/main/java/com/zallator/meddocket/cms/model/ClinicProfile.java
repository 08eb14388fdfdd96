/*
 * Holds a single ClinicProfileData object that Gson fills from the key "ClincProfileData", which
 * it matches exactly as spelled.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

public class ClinicProfile extends Base implements WsModel {

	private static final String CLINIC_PROFILE_DATA = "ClincProfileData";
	@SerializedName(CLINIC_PROFILE_DATA)
	private ClinicProfileData clinicProfile;

	public ClinicProfileData getClinicProfile() {
		return clinicProfile;
	}

	public void setClinicProfile(ClinicProfileData clinicProfile) {
		this.clinicProfile = clinicProfile;
	}
}
