/*
 * Gson target for the referral answer: the "ReferralList" array becomes ReferralData items, and
 * the shared fields come from Base.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper of GetReferralList: the referral doctors come under "ReferralList";
 * null when the key is absent.
 */
public class Referral extends Base implements WsModel {

	private static final String REFERRAL_LIST = "ReferralList";

	@SerializedName(REFERRAL_LIST)
	private List<ReferralData> referralList;

	public List<ReferralData> getReferralList() {
		return referralList;
	}
}
