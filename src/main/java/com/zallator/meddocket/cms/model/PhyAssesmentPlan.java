/*
 * Gson model for a list of physical assessment plan entries with an accompanying count: the
 * "PhysicalAssesmentPlan" JSON array fills the PhyAssesmentPlanData list and "TotalCount" fills
 * totalCount.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhyAssesmentPlan extends Base implements WsModel, Model{

	private static final String PHYSICAL_ASSESMENT_PLAN = "PhysicalAssesmentPlan";
	private static final String TOTAL_COUNT = "TotalCount";
	
	
	/**
	 * Unlike the two fields below, this one is bound to no declared JSON key; it only backs the
	 * overridden id accessors.
	 */
	private Long id;
	
	@SerializedName(PHYSICAL_ASSESMENT_PLAN)
	private List<PhyAssesmentPlanData> assesmentPlans;
	
	@SerializedName(TOTAL_COUNT)
	private Long totalCount;
	
	@Override
	public Long getId() {
		return id;
	}
	@Override
	public void setId(Long id) {
		this.id = id;
	}
	public List<PhyAssesmentPlanData> getAssesmentPlans() {
		return assesmentPlans;
	}
	public void setAssesmentPlans(List<PhyAssesmentPlanData> assesmentPlans) {
		this.assesmentPlans = assesmentPlans;
	}
	/**
	 * @return the totalCount
	 */
	public Long getTotalCount() {
		return totalCount;
	}
	/**
	 * @param totalCount the totalCount to set
	 */
	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
	
	
}
