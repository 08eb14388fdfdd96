/*
 * Gson target for the forms answer: it adds only the "Data" list of FormData entries to what Base
 * carries, and the list is read through getFormData.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper of GetddmForms: the drug forms come under "Data"; null when the key
 * is absent.
 */
public class Form extends Base implements WsModel {

	private static final String FORM_DATA = "Data";

	@SerializedName(FORM_DATA)
	private List<FormData> formData;

	public List<FormData> getFormData() {
		return formData;
	}
}
