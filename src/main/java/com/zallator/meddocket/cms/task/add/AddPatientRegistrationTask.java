/*
 * Uploads patient registrations not yet sent to the server. For each one the server accepts, every
 * local record found by the local patient row id is rewritten to carry the server's ids. run makes
 * the request only when unuploaded patients exist. Accepted rows stop being fresh and take the
 * server's user id. Their profile images, appointments, wait-list appointments, assessment plans
 * and drug entries are relinked in the same pass. Rejected rows stay fresh but store the error
 * code the server returned.
 */
package com.zallator.meddocket.cms.task.add;

import android.content.Context;
import android.util.Log;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.DDMDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.dao.ProfileImageDAO;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.model.Patient;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.model.ProfileImage;
import com.zallator.meddocket.cms.task.BaseServiceTask;
import com.zallator.meddocket.cms.ws.WebService;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

public class AddPatientRegistrationTask extends BaseServiceTask implements
		Runnable {

	private PatientDataDAO dataDAO;
	private ProfileImageDAO imageDAO;
	private AppointmentDAO appointmentDAO;
	private WaitAppointmentDAO waitAppointmentDAO;
	private PhyAssesmentPlanDAO phyAssPlanDAO;
	private DDMDAO ddmDAO;

	public AddPatientRegistrationTask(final Context context) {
		super(context);
		dataDAO = new PatientDataDAO(context, db);
		imageDAO = new ProfileImageDAO(context, db);
		appointmentDAO = new AppointmentDAO(context, db);
		waitAppointmentDAO = new WaitAppointmentDAO(context, db);
		phyAssPlanDAO = new PhyAssesmentPlanDAO(context, db);
		ddmDAO = new DDMDAO(context, db);
	}

	@Override
	public void run() {
		if (dataDAO.getUnuploadedCount() > 0) {
			initWebServices();
		} else
			releaseResource();
	}

	private void initWebServices() {

		try {
			Patient regData = new Patient();;
			regData.setPatientList(dataDAO.findAllUnuploaded());
			// Before sending, the row's current user id moves into the patient id field and the
			// active login id takes its place.
			for (PatientData data : regData.getPatientList()) {
				data.setPatientId(data.getUserId());
				data.setUserId(data.getActiveLoginId());
			}
			String url = AttributeSet.Params.ADD_PATIENT_REGISTRATION;
			WebService<Patient> wsFactory = new WebService<Patient>(
					regData, url, Patient.class, 1);
			wsFactory.setDebug(true);
			Patient regResponse = wsFactory.getResponseObject();
			if (regResponse != null && regResponse.getPatientList() != null
					&& regResponse.getPatientList().size() > 0) {
				for (PatientData data : regResponse.getPatientList()) {
					// Each reply is compared with every unuploaded patient read fresh from the
					// database; the local id is the only key.
					for (PatientData data1 : dataDAO.findAllUnuploaded()) {
						if (data.getId().longValue() == data1.getId().longValue()) {
							// Code 100 counts as acceptance; any other code takes the else branch.
							if (data.getErrorCode() == 100) {
								data1.setFresh(false);
								data1.setUserId(data.getUserId());
								dataDAO.update(data1);
								// Images are found by patient_reg_id equal to the local row id,
								// then get both the server user id and the reply's med docket id.
								List<ProfileImage> profileImages = imageDAO
										.findAllByField(
												"patient_reg_id",
												String.valueOf(data1.getId()),
												null);
								Log.d("ADD", String.valueOf(data.getUserId()));
								for (ProfileImage image : profileImages) {
									image.setUserId(data.getUserId());
									image.setMedDocketId(data.getMedDocketId());
									 imageDAO.update(image);
								}
								// Appointments are looked up through findByUserId with the local
								// patient row id, then given the server's user id and patient id.
								for (AppointmentData app : appointmentDAO.findByUserId(data.getId())) {
									app.setUserId(data.getUserId());
									app.setPatientId(data.getPatientId());
									appointmentDAO.update(app);
								}
								for (AppointmentData wait : waitAppointmentDAO.findByUserId(data.getId())) {
									wait.setUserId(data.getUserId());
									wait.setPatientId(data.getPatientId());
									waitAppointmentDAO.update(wait);
								}
								// Assessment plans and drug entries take only the user id, since
								// they have no patient id to update.
								for (PhyAssesmentPlanData plan : phyAssPlanDAO.findByUserId(data.getId())) {
									plan.setUserId(data.getUserId());
									phyAssPlanDAO.update(plan);
								}
								for (DDMMasterData ddm : ddmDAO.findByUserId(data.getId())) {
									ddm.setUserId(data.getUserId());
									ddmDAO.update(ddm);
								}
							}
							else {
								// A rejected patient keeps fresh set, so it is sent again on the
								// next run with the latest error code saved on it.
								data1.setErrorCode(data.getErrorCode());
								dataDAO.update(data1);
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
