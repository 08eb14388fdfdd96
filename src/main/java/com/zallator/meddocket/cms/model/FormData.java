/*
 * Drug form record that serves both as a Gson target of the forms answer and as a local row, with
 * a local id kept beside the server's FormID.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * A drug form (tablet, syrup, ...) of the forms table and the GetddmForms answer.
 */
public class FormData implements WsModel, Model {

	private static final String FORM_ID = "FormID";
	private static final String FORM = "Form";

	/**
	 * Local key from Model; it has no SerializedName, so the server's FormID lands in formId
	 * instead.
	 */
	private Long id;

	@SerializedName(FORM_ID)
	private Long formId;

	@SerializedName(FORM)
	private String form;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}
}
