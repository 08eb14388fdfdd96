/*
 * Holds the list of ConsultationFeesData that Gson fills from the generic "Data" JSON key of a
 * web-service response, alongside Base.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConsultationFees extends Base implements WsModel {
	
	private static final String DATA = "Data";
	
	@SerializedName(DATA)
	private List<ConsultationFeesData> consultationFees;

	public List<ConsultationFeesData> getConsultationFees() {
		return consultationFees;
	}

	public void setConsultationFees(List<ConsultationFeesData> consultationFees) {
		this.consultationFees = consultationFees;
	}
}
