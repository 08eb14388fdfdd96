/*
 * Copies every record from an older database into the current one, one table group at a time. The
 * constructor opens both databases and builds a pair of DAOs for each kind of record. Each pair
 * shares the same context, but one DAO is bound to the old database and the other to the current
 * one. copy() then reads each kind in full from the old side and writes it row by row through the
 * matching new-side DAO. It reports only the user id of the last user row read, and logs and skips
 * any failing row.
 */
package com.zallator.meddocket.cms.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.AppointmentTypeDAO;
import com.zallator.meddocket.cms.dao.AssignedTagDAO;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.ClinicProfileDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.GroupDAO;
import com.zallator.meddocket.cms.dao.GroupRelationDAO;
import com.zallator.meddocket.cms.dao.GrpDrLocationDAO;
import com.zallator.meddocket.cms.dao.IndDrLocationDAO;
import com.zallator.meddocket.cms.dao.PageAccessRightsDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.ProfileImageDAO;
import com.zallator.meddocket.cms.dao.ReferralDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.AssignedTagData;
import com.zallator.meddocket.cms.model.ClinicProfileData;
import com.zallator.meddocket.cms.model.DrLocationData;
import com.zallator.meddocket.cms.model.GroupData;
import com.zallator.meddocket.cms.model.GroupRelationData;
import com.zallator.meddocket.cms.model.PageAccessRightData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.ProfileImage;
import com.zallator.meddocket.cms.model.ReferralData;
import com.zallator.meddocket.cms.model.UserData;

import java.util.List;

public class CopyData {

	private static final String TAG = "CopyData";
	private Context context;
	/**
	 * db comes from DatabaseHelper and is the write target; olddb comes from OldDatabaseHelper and
	 * is only read from in copy().
	 */
	private SQLiteDatabase db, olddb;
	/**
	 * In each pair below, the unprefixed DAO writes into db and the old-prefixed DAO reads from
	 * olddb; both are built with the same context.
	 */
	private UserDataDAO userDataDAO,  oldUserDataDAO;
	private AppointmentDAO appointmentDAO,  oldAppointmentDAO;
	private AssignedTagDAO assignedTagDAO, oldAssignedTagDAO;
	private AssignedToDAO assignedToDAO, oldAssignedToDAO;
	private ClinicProfileDAO clinicProfileDAO, oldClinicProfileDAO;
	private GroupDAO groupDAO, oldGroupDAO;
	private GroupRelationDAO groupRelationDAO, oldGroupRelationDAO;
	private GrpDrLocationDAO grpDrLocationDAO, oldGrpDrLocationDAO;
	private IndDrLocationDAO indDrLocationDAO, oldIndDrLocationDAO;
	private PatientDataDAO patientDataDAO, oldPatientDataDAO;
	private ReferralDAO referralDAO, oldReferralDAO;
	private WaitAppointmentDAO waitAppointmentDAO, oldWaitAppointmentDAO;
	private ProfileImageDAO profileImageDAO, oldProfileImageDAO;
	private AppointmentTypeDAO appointmentTypeDAO, oldAppointmentTypeDAO;
	private PageAccessRightsDAO pageAccessRightsDAO,oldPageAccessRightsDAO;
	
	public CopyData(Context context) {
		this.context = context;
		// getReadableDatabase returns the same writable handle as getWritableDatabase unless the
		// database can only be opened read-only, so the create calls in copy() can write through
		// this handle.
		db = new DatabaseHelper(context).getReadableDatabase();
		olddb = new OldDatabaseHelper(context).getReadableDatabase();
		
		userDataDAO = new UserDataDAO(context, db);
		oldUserDataDAO = new UserDataDAO(context, olddb);
		
		appointmentDAO = new AppointmentDAO(context, db);
		oldAppointmentDAO = new AppointmentDAO(context, olddb);
		
		assignedTagDAO = new AssignedTagDAO(context, db);
		oldAssignedTagDAO = new AssignedTagDAO(context, olddb);
		
		assignedToDAO = new AssignedToDAO(context, db);
		oldAssignedToDAO = new AssignedToDAO(context, olddb);
		
		clinicProfileDAO = new ClinicProfileDAO(context, db);
		oldClinicProfileDAO = new ClinicProfileDAO(context, olddb);
		
		groupDAO = new GroupDAO(context, db);
		oldGroupDAO = new GroupDAO(context, olddb);
		
		groupRelationDAO = new GroupRelationDAO(context, db);
		oldGroupRelationDAO = new GroupRelationDAO(context, olddb);
		
		grpDrLocationDAO = new GrpDrLocationDAO(context, db);
		oldGrpDrLocationDAO = new GrpDrLocationDAO(context, olddb);
		
		
		indDrLocationDAO = new IndDrLocationDAO(context, db);
		oldIndDrLocationDAO = new IndDrLocationDAO(context, olddb);
		
		patientDataDAO = new PatientDataDAO(context, db);
		oldPatientDataDAO = new PatientDataDAO(context, olddb);
		
		referralDAO = new ReferralDAO(context, db);
		oldReferralDAO = new ReferralDAO(context, olddb);
		
		waitAppointmentDAO = new WaitAppointmentDAO(context, db);
		oldWaitAppointmentDAO = new WaitAppointmentDAO(context, olddb);
		
		profileImageDAO = new ProfileImageDAO(context, db);
		oldProfileImageDAO = new ProfileImageDAO(context, olddb);
		// The last three pairs are set up the same way as the ones above; copy() uses every pair,
		// so a new record kind needs both DAOs created here.
		appointmentTypeDAO = new AppointmentTypeDAO(context, db);
		oldAppointmentTypeDAO = new AppointmentTypeDAO(context, olddb);
		pageAccessRightsDAO = new PageAccessRightsDAO(context, db);
		oldPageAccessRightsDAO = new PageAccessRightsDAO(context, olddb);

	}

	
	public Long copy() {
		// Stays null when the old database has no user rows, so callers must handle a null result.
		Long userId = null;
		Log.d(TAG, "Data copy started");
		List<UserData> listUserData = oldUserDataDAO.findAll();
		for(UserData ug:listUserData){
			try {
				// Set before create runs, so a row whose insert fails still counts. With users 7
				// then 9 and 9 failing to insert, the result is 9.
				userId = ug.getUserId();
				userDataDAO.create(ug);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		// Record kinds are copied in a fixed order: users first, then appointments, tags,
		// assignments, clinic profiles, groups, relations, locations, patients, referrals, waiting
		// appointments, images, appointment types and access rights.
		List<AppointmentData> listAppointmentData = oldAppointmentDAO.findAll();
		for(AppointmentData ag:listAppointmentData){
			try {
				appointmentDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<AssignedTagData> listAssignedTagData = oldAssignedTagDAO.findAll();
		for(AssignedTagData ag:listAssignedTagData){
			try {
				assignedTagDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<AssignToData> listAssignToData = oldAssignedToDAO.findAll();
		for(AssignToData ag:listAssignToData){
			try {
				assignedToDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<ClinicProfileData> listClinicProfileData = oldClinicProfileDAO.findAll();
		for(ClinicProfileData ag:listClinicProfileData){
			try {
				clinicProfileDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<GroupData> listGroupData = oldGroupDAO.findAll();
		for(GroupData ag:listGroupData){
			try {
				groupDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<GroupRelationData> listGroupRelationData = oldGroupRelationDAO.findAll();
		for(GroupRelationData ag:listGroupRelationData){
			try {
				groupRelationDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		// Group and individual doctor locations both use DrLocationData, but each list is read and
		// written through its own DAO, so the rows stay in separate stores.
		List<DrLocationData> listDrLocationData = oldGrpDrLocationDAO.findAll();
		for(DrLocationData ag:listDrLocationData){
			try {
				grpDrLocationDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<DrLocationData> listIndDrLocationData = oldIndDrLocationDAO.findAll();
		for(DrLocationData ag:listIndDrLocationData){
			try {
				indDrLocationDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<PatientData> listPatientData = oldPatientDataDAO.findAll();
		for(PatientData ag:listPatientData){
			try {
				patientDataDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<ReferralData> listReferralData = oldReferralDAO.findAll();
		for(ReferralData ag:listReferralData){
			try {
				referralDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		// Waiting appointments reuse the AppointmentData type but go through WaitAppointmentDAO,
		// so they land apart from the appointments copied earlier.
		List<AppointmentData> listWaitAppointmentData = oldWaitAppointmentDAO.findAll();
		for(AppointmentData ag:listWaitAppointmentData){
			try {
				waitAppointmentDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<ProfileImage> listProfileImage = oldProfileImageDAO.findAll();
		for(ProfileImage ag:listProfileImage){
			try {
				profileImageDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		// Appointment types are also read as AppointmentData; each row is passed unchanged to the
		// matching DAO on the new side.
		List<AppointmentData> listAppointmentTypeData = oldAppointmentTypeDAO.findAll();
		for(AppointmentData ag:listAppointmentTypeData){
			try {
				appointmentTypeDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		List<PageAccessRightData> listPageAccessRightData = oldPageAccessRightsDAO.findAll();
		for(PageAccessRightData ag:listPageAccessRightData){
			try {
				pageAccessRightsDAO.create(ag);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		
		Log.d(TAG, "Data copy completed");
		// The id is taken from the last element of the old user list, so which user it names
		// depends on the order findAll returns.
		return userId;
	}
}
