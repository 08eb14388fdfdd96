/*
 * Gson fills or writes the one list field, and the inherited Base fields carry the server's error
 * code and message in the same object, so one class serves as both request body and reply.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request and response wrapper of GetAppointmentList and AddAppointments: the
 * appointments travel under "AppointmentList"; the list is null when the key is absent.
 */
public class Appointment extends Base implements WsModel {

	private static final String APPOINTMENT_LIST = "AppointmentList";

	@SerializedName(APPOINTMENT_LIST)
	private List<AppointmentData> appointmentList;

	public List<AppointmentData> getAppointmentList() {
		return appointmentList;
	}

	public void setAppointmentList(List<AppointmentData> appointmentList) {
		this.appointmentList = appointmentList;
	}
}
