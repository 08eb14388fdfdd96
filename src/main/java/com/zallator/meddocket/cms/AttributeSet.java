/*
 * Holds the app's shared constants in two nested groups: date and time patterns and numeric values
 * in Constants, and web service endpoint URLs in Params. Every endpoint is a plain string, fixed
 * once when the class is initialized, made by joining one base, one of two service paths and an
 * operation name.
 */
package com.zallator.meddocket.cms;

public class AttributeSet {

	public static class Constants {
		public static final String SYNC_MASTER = "sync_master";
		public static final String PATH = "path";
		/**
		 * Patterns use SimpleDateFormat letters, so case matters: "MM" is month while "mm" is
		 * minute.
		 */
		public static final String SHORT_DATE_FORMAT = "dd-MM-yyyy";
		/**
		 * Same fields as the short format in reverse order, so strings of this form sort in date
		 * order.
		 */
		public static final String REVERSE_SHORT_DATE = "yyyy-MM-dd";
		/**
		 * "hh" is the 12-hour clock paired with the "a" marker, so a time of 13:05:09 renders its
		 * time part as "01-05-09 PM"; dropping "a" would make morning and afternoon times
		 * identical.
		 */
		public static final String PRESCRIPTION_DATE_FORMAT = "dd-MM-yyyy hh-mm-ss a";
		/**
		 * Unlike the prescription format, "HH" is the 24-hour clock, and ".SSS" carries
		 * milliseconds.
		 */
		public static final String MODIFIED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
        /**
         * With only two year digits, parsing must pick a century, so full years cannot round-trip
         * through this pattern.
         */
        public static final String DATE_WITH_2_DIGIT_YEAR_FORMAT = "dd-MM-yy";
        /**
         * "EEEE" yields the full weekday name in the formatter's locale, not a number.
         */
        public static final String DAY_OF_THE_WEEK = "EEEE";
		public static final int OFFSET = 10;
		public static final int OFFSET_THIRTY = 30;

		public static final int MASTERS_SYNC_INTERVAL = 15;

		public static final int ZERO = 0;
		public static final int ONE = 1;
		public static final int TWO = 2;

		public static final int DEFAULT_TIMEOUT = 20 * 1000; // 20 seconds
		public static final int SUCCESS = 100;
	}
	/**
	 * Values are computed at class initialization, so setting "cms.service.host" after this class
	 * first loads does not change any endpoint.
	 */
	public static class Params {
		/**
		 * Every endpoint below is built by joining this base, a service path (READ or UPDATE) and
		 * an operation name, so the base must end with a slash. The host comes from the system
		 * property "cms.service.host" when it is set.
		 */
		public static final String SERVICE_NAMESPACE = System.getProperty("cms.service.host", "https://clinic-api.example/")
				+ "mobile/";

		/**
		 * Path for the read service; like UPDATE it ends with a slash so an operation name can be
		 * appended directly.
		 */
		public static final String READ = "CMSAppService.svc/";
		/**
		 * Path for the write service; ADD_, UPLOAD_ endpoints use it, while GET_ endpoints use
		 * READ.
		 */
		public static final String UPDATE = "CMSAppAddService.svc/";

		/**
		 * Resolves to the base followed by "mobile/CMSAppAddService.svc/AddAppointments".
		 */
		public static final String ADD_PATIENT_APPOINTMENTS = SERVICE_NAMESPACE
				+ UPDATE + "AddAppointments";

		public static final String ADD_CONFIRM_WAIT_APPOINTMENTS = SERVICE_NAMESPACE
				+ UPDATE + "AddConfirmWaitlistApmt";
		
		public static final String GET_GROUP_DR_LOCATION = SERVICE_NAMESPACE
				+ READ + "GetGroupDrLocation";
		public static final String GET_INDIVIDUAL_DR_LOCATION = SERVICE_NAMESPACE
				+ READ + "GetIndividualDrLocation";
		public static final String GET_LETTER_HEADS = SERVICE_NAMESPACE + READ
				+ "GetLetterheads";
		public static final String GET_LETTER_HEAD_STYLING = SERVICE_NAMESPACE
				+ READ + "GetLetterheadStyling";

		public static final String ADD_PATIENT_REGISTRATION = SERVICE_NAMESPACE
				+ UPDATE + "AddPatientRegistration";

		public static final String GET_GROUP_MASTER = SERVICE_NAMESPACE + READ
				+ "GetGroupMaster";

		public static final String GET_GROUP_RELATIONSHIP = SERVICE_NAMESPACE
				+ READ + "GetDoctorGroupRelationShip";

		public static final String GET_DDM_MASTER = SERVICE_NAMESPACE + READ
				+ "GetDDMMaster";

		public static final String GET_ASSIGNED_TAG_LIST = SERVICE_NAMESPACE
				+ READ + "GetAssignedTagList";

		public static final String GET_DDM_FORMS = SERVICE_NAMESPACE + READ
				+ "GetddmForms";

		public static final String GET_CLINIC_PROFILE = SERVICE_NAMESPACE
				+ READ + "GetClinicProfile";

		public static final String GET_CLINIC_USERS_DATA = SERVICE_NAMESPACE
				+ READ + "GetAllClinicUserData";

		public static final String GET_ASSIGNED_TO_LIST = SERVICE_NAMESPACE
				+ READ + "GetAssignedToList";
		
		public static final String GET_APPOINTMENT_LIST = SERVICE_NAMESPACE
				+ READ + "GetAppointmentList";
		
		public static final String GET_WAIT_APPOINTMENT_LIST = SERVICE_NAMESPACE
				+ READ + "GetWaitAppointmentsList";

		public static final String GET_PATIENT_LIST = SERVICE_NAMESPACE
				+ READ + "GetPatientList";

		public static final String GET_REFERRAL_LIST = SERVICE_NAMESPACE + READ
				+ "GetReferralList";

		public static final String GET_ICD_CODES = SERVICE_NAMESPACE + READ
				+ "GetICDCodes";

		
		public static final String ADD_PRESCRIPTION_DATA = SERVICE_NAMESPACE
				+ UPDATE + "AddPrescriptionData";
		
		/**
		 * The operation segment is used exactly as written here, so it must not be altered.
		 */
		public static final String GET_PRESCRIPTION_SERIES = SERVICE_NAMESPACE
				+ READ + "GerPrescriptionSeries";

		public static final String GET_PRESCRIPTION_BY_USER_ID = SERVICE_NAMESPACE
				+ READ + "GetPrescriptionByUserID";

		public static final String GET_LAST_VISIT_SUMMARY = SERVICE_NAMESPACE
				+ READ + "GetLastVisitSummary";

		
		public static final String GET_LAST_VISIT_SUMMARY_BY_USER_ID = SERVICE_NAMESPACE
				+ READ + "GetLastVisitSummaryByUserID";

		
		/**
		 * Uploads go through the write service, as does UPLOAD_PROFILE_IMAGE below.
		 */
		public static final String UPLOAD_PRESCRIPTION_PDF = SERVICE_NAMESPACE
				+ UPDATE + "UploadPdf";
		
		public static final String GET_PAGE_ACCESS_RIGHTS = SERVICE_NAMESPACE
				+ READ + "GetPageAcessRights";
		
		public static final String GET_CONSULTATION_FEES = SERVICE_NAMESPACE
				+ READ + "GetConsultationFees";

		
		public static final String ADD_GCM_REGISTRATION_ID = SERVICE_NAMESPACE
				+ UPDATE + "AddGCMRegistrationID";

		
		public static final String UPLOAD_PROFILE_IMAGE = SERVICE_NAMESPACE
				+ UPDATE + "Upload";
	}
}
