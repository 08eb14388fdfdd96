/*
 * Gson wrapper binding the "WaitAppointmentList" JSON array to a list of AppointmentData; the
 * accessors return and store the list reference itself, with no copy.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WaitAppointment extends Base implements WsModel{
	
	private static final String WAIT_APPOINTMENT_LIST = "WaitAppointmentList";
	
	
	@SerializedName(WAIT_APPOINTMENT_LIST)
	private List<AppointmentData> waitAppointmentList;

	public List<AppointmentData> getWaitAppointmentList() {
		return waitAppointmentList;
	}

	public void setWaitAppointmentList(List<AppointmentData> waitAppointmentList) {
		this.waitAppointmentList = waitAppointmentList;
	}

}
