/*
 * Holds one prescription series, as parsed from the series answer and as stored in a row: a series
 * code, a date text and a running count, plus the local id and Base's shared fields.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * The prescription serial-number series: the GerPrescriptionSeries answer and the presc_series
 * row (series code, date and running count).
 */
public class PrescriptionSeries extends Base implements WsModel, Model {

	private static final String PRES_SERIES_CODE = "PresSeriesCode";
	private static final String DATE = "Date";
	private static final String COUNT = "Count";

	private Long id;

	@SerializedName(PRES_SERIES_CODE)
	private String presSeriesCode;

	@SerializedName(DATE)
	private String date;

	/**
	 * Boxed, so a missing Count key gives null, and unboxing it, for instance to add one, throws
	 * NullPointerException.
	 */
	@SerializedName(COUNT)
	private Long count;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getPresSeriesCode() {
		return presSeriesCode;
	}

	public void setPresSeriesCode(String presSeriesCode) {
		this.presSeriesCode = presSeriesCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
