/*
 * Uploads unuploaded assessment plans with their drug entries nested inside, then cleans up local
 * rows according to the server's per-item error codes. Drug entries accepted with code 100 are
 * deleted locally. An accepted plan with no PDF path is deleted. An accepted plan that has a PDF
 * path stays, stops being fresh and takes the server's phy id, which is what lets
 * AddPrescriptionPdfTask pick it up.
 */
package com.zallator.meddocket.cms.task.add;

import android.content.Context;
import android.text.TextUtils;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.DDMDAO;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.model.PhyAssesmentPlan;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.task.BaseServiceTask;
import com.zallator.meddocket.cms.ws.WebService;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

public class AddPrescriptionDataTask extends BaseServiceTask implements
		Runnable {

	private PhyAssesmentPlanDAO assesmentPlanDAO;
	private DDMDAO ddmDAO;

	public AddPrescriptionDataTask(final Context context) {
		super(context);
		assesmentPlanDAO = new PhyAssesmentPlanDAO(context, db);
		ddmDAO = new DDMDAO(context, db);
	}

	@Override
	public void run() {
		if (assesmentPlanDAO.getUnuploadedCount() > 0
				) {
			initWebServices();
		} else
			releaseResource();
	}

	private void initWebServices() {

		try {
			PhyAssesmentPlan regData = new PhyAssesmentPlan();;
			List<PhyAssesmentPlanData> dataList = assesmentPlanDAO
					.findAllUnuploaded();
			for (PhyAssesmentPlanData data : dataList) {
				// Drug entries are attached when their phy_id equals the plan's local row id, so
				// the request carries each plan with its own drugs.
				data.setDrugDetails(ddmDAO.findAllByField(
						"phy_id", String.valueOf(data
								.getId()), null));
			}
			regData.setAssesmentPlans(dataList);
			String url = AttributeSet.Params.ADD_PRESCRIPTION_DATA;
			WebService<PhyAssesmentPlan> wsFactory = new WebService<PhyAssesmentPlan>(
					regData, url, PhyAssesmentPlan.class,
					1);
			wsFactory.setDebug(true);
			PhyAssesmentPlan regResponse = wsFactory.getResponseObject();

			if (regResponse != null && regResponse.getAssesmentPlans() != null
					&& regResponse.getAssesmentPlans().size() > 0) {
				for (PhyAssesmentPlanData plan : regResponse
						.getAssesmentPlans()) {
					// Drug replies are handled before the plan's own code, so a drug accepted
					// under a rejected plan is still deleted.
					for (DDMMasterData data1 : plan.getDrugDetails()) {
						if (data1.getErrorCode() == 100) {
							// Accepted drugs are matched against unuploaded drug rows by local id.
							for (DDMMasterData data2 : ddmDAO
									.findAllUnuploaded()) {
								if (data1.getId().longValue() == data2.getId().longValue()) {
									ddmDAO.delete(data2.getId());
								}
							}
						}
					}
					if (plan.getErrorCode() == 100) {
						for (PhyAssesmentPlanData data1 : assesmentPlanDAO
								.findAllUnuploaded()) {
							if (plan.getId().longValue() == data1.getId().longValue()) {
								// Once accepted, a plan without a PDF has nothing left to send, so
								// its row is removed; a plan with a PDF keeps its row until the
								// file is uploaded.
								if (TextUtils.isEmpty(data1.getPdfPath())) {
									assesmentPlanDAO.delete(data1.getId());
								} else {
									data1.setFresh(false);
									// The stored phy id later becomes the prefix of the renamed
									// PDF file.
									data1.setPhyId(plan.getPhyId());
									assesmentPlanDAO.update(data1);
								}
							}
						}
					}
				}
			}
		} catch (DAOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			releaseResource();
		}

	}
}
