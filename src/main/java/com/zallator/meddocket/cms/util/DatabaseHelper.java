/*
 * Creates and versions the app's local SQLite database file cms.db through Android's
 * SQLiteOpenHelper. The framework calls onCreate once, when the file has no stored version yet.
 * That method issues one CREATE TABLE per entity in a fixed sequence and logs after each, so a new
 * install gets all twenty-seven tables at schema version 3. When an existing file carries a lower
 * stored version, the framework calls onUpgrade instead, which compares the old and new numbers
 * against the step constants and only writes log messages, leaving the stored tables as they are.
 * Neither callback runs until a caller first asks the helper for a readable or writable database.
 */
package com.zallator.meddocket.cms.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Callers build an instance from a Context and get SQLiteDatabase objects from it; the helper
 * keeps the open connection, so repeated getWritableDatabase calls return the same database until
 * close is called.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Every Log.d call in this class uses this tag, so filtering logcat on it shows the full
     * creation and upgrade trace.
     */
    public static final String TAG = "DatabaseHelper";

    /**
     * Schema version handed to the framework, which compares it with the version stored in the
     * file on each open. A lower stored value leads to onUpgrade(db, stored, 3), an equal one
     * calls neither callback, and a higher one goes to onDowngrade, whose default throws because
     * it is not overridden here. Raising this number is the only way an existing install ever
     * reaches onUpgrade.
     */
    public static final int VERSION = 3;
    private static final int VERSION_INITIAL = 1;
    /**
     * Step boundaries: onUpgrade runs a step's block when the old version is below the step and
     * the new version is at or above it.
     */
    private static final int VERSION_PRESCRIPTION = 2;
    /**
     * Equal to VERSION, so any upgrade from a stored version of 1 or 2 crosses this step.
     */
    private static final int VERSION_BRIEF_NOTE_AND_IMPROVEMENTS = 3;

    /**
     * Only records the name, version and factory; the file is not opened or created here, so an
     * exception from onCreate surfaces at the first getReadableDatabase or getWritableDatabase
     * call rather than at construction.
     */
    public DatabaseHelper(Context context) {
        // The bare name places cms.db in the app's private database directory, and the null
        // factory makes queries return the framework's default cursor type.
        super(context, "cms.db", null, VERSION);
    }

    /**
     * Runs only when cms.db has no stored version, inside a transaction the framework opens, and
     * version 3 is written only after this returns normally. An exception from any execSQL
     * therefore rolls back every table created so far, and onCreate runs again from the start on
     * the next open. New installs go straight to version 3 without ever calling onUpgrade, so a
     * table or column added here reaches only fresh installs, while devices already holding the
     * file keep the schema they were created with.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Logged before any table exists, so a trace that shows this message but no user_details
        // message points at the first statement having thrown.
        Log.d(TAG, "onCreate");

        /******************** USER DETAILS ********************/
        db.execSQL("CREATE TABLE user_details (" +
                "_id INTEGER PRIMARY KEY, " +
                "user_id INTEGER, " +
                "meddocket_id TEXT, " +
                "user_type_id INTEGER, " +
                "user_name TEXT, " +
                "password TEXT, " +
                "fname TEXT, " +
                "lname TEXT, " +
                "mname TEXT, " +
                "allowed_no_of_users INTEGER, " +
                "is_active INTEGER, " +
                "is_deleted INTEGER, " +
                "mobile_no TEXT, " +
                "role_name TEXT, " +
                "registration_no TEXT, " +
                "parent_id INTEGER, " +
                "app_last_login_date TEXT, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");

        // execSQL throws SQLException on a bad statement, so each table message like this one
        // appears only after its CREATE succeeded. Each column list is joined from string pieces
        // that end in a comma and space, and the last piece closes with " );". A column added in
        // the middle needs its own trailing comma, or the whole statement fails. In user_details,
        // as in most tables here, _id INTEGER PRIMARY KEY is an alias for SQLite's rowid, so an
        // insert that leaves it out gets the next free integer.
        Log.d(TAG, "user_details table created");

    /********************APPOINTMENTS********************/
        db.execSQL("CREATE TABLE appointments (" + "_id INTEGER PRIMARY KEY, " +
                "active_login_id INTEGER, " +
                "user_id INTEGER, " +
                "med_docket_id INTEGER, " +
                "patient_id INTEGER, " +
                "parent_id INTEGER, " +
                "app_type_id INTEGER, " +
                "appointment_id INTEGER, " +
                "fname TEXT, " +
                "lname TEXT, " +
                "contact_no TEXT, " +
                "appointment_status TEXT, " +
                "description TEXT, " +
                "doctor_id INTEGER, " +
                "doctor_name TEXT, " +
                "email_id TEXT, " +
                "start_time TEXT, " +
                "end_time TEXT, " +
                "flag TEXT, " +
                "prev_flag TEXT, " +
                "location_color TEXT, " +
                "location_id INTEGER, " +
                "is_wait INTEGER, " +
                "is_sms INTEGER, " +
                "prev_is_wait INTEGER, " +
                "is_deleted INTEGER, " +
                "is_active INTEGER, " +
                "date_created TEXT, " +
                "modified_date TEXT, " +
                "fresh INTEGER );");

        // The appointments table above keeps start_time and end_time as TEXT, so ORDER BY
        // start_time sorts by character. That matches time order only when every stored value uses
        // the same fixed-width format. The paired columns flag and prev_flag, and is_wait and
        // prev_is_wait, have no trigger or constraint linking them, so whatever writes one column
        // of a pair also decides the other.
        Log.d(TAG, "appointments table created");

    /********************ASSIGNED TAGS********************/
        db.execSQL("CREATE TABLE assigned_tag (" +
                "_id INTEGER PRIMARY KEY, " +
                "assigned_to INTEGER, " +
                "tag_id INTEGER, " +
                "tag_name TEXT, " +
                "right_to_clinic INTEGER, " +
                "visible_to_grp INTEGER, " +
                "is_deleted INTEGER, " +
                "is_active INTEGER, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");

        // None of the tables in this method declare UNIQUE, NOT NULL, DEFAULT, CHECK or
        // foreign-key constraints. Every column except _id therefore accepts NULL, any column left
        // out of an insert is stored as NULL, and in assigned_tag the same tag_id can be stored
        // more than once for one assigned_to value. Any de-duplication is left to the code that
        // inserts rows.
        Log.d(TAG, "assigned_tag table created");

        /************************Assigned TO *************************/
        db.execSQL("CREATE TABLE assigned_to (" + "_id INTEGER PRIMARY KEY, " +
                "user_id INTEGER, " +
                "assigned_to INTEGER, " +
                "doctor_name TEXT, " +
                "type TEXT, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");

        // assigned_to is both the name of this table and a column name in assigned_tag,
        // assigned_referral and this table itself. A query joining these tables therefore needs
        // table qualifiers such as assigned_to.assigned_to. The type column is free TEXT, so any
        // string is accepted.
        Log.d(TAG, "assigned_to table created");

        /************************CLINIC PROFILE *************************/
        db.execSQL("CREATE TABLE clinic_profile (" + "_id INTEGER PRIMARY KEY, " +
                "clinic_id INTEGER, " +
                "clinic_name TEXT, " +
                "user_id INTEGER, " +
                "fname TEXT, " +
                "lname TEXT, " +
                "mname TEXT, " +
                "mobile_no TEXT, " +
                "allowed_no_of_users INTEGER, " +
                "is_active INTEGER, " +
                "is_deleted INTEGER, " +
                "sms_service INTEGER, " +
                "sms_clinic_patient INTEGER, " +
                "email_service INTEGER, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");

        // clinic_profile stores sms_service, sms_clinic_patient and email_service as plain
        // INTEGER, so SQLite accepts any number there. Under INTEGER affinity, a string such as
        // "1" written to one of them is stored as the integer 1.
        Log.d(TAG, "clinic_profile table created");

        /**************************Group Details *****************************/
        db.execSQL("CREATE TABLE group_details (" +
                "_id INTEGER PRIMARY KEY, " +
                "allowed_no_of_users INTEGER, " +
                "first_consultation_fee INTEGER, " +
                "follow_consultation_fee INTEGER, " +
                "group_id INTEGER, " +
                "group_name TEXT, " +
                "view_by_front_desk INTEGER, " +
                "is_deleted INTEGER, " +
                "is_active INTEGER, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");

        // The two fee columns in group_details are INTEGER. Under that affinity, a value such as
        // 250.0 is stored as the integer 250, while 250.5 cannot be converted without loss and
        // stays REAL rather than being truncated.
        Log.d(TAG, "group_details table created");

        /************************Group Relation *************************/
        db.execSQL("CREATE TABLE group_relation (" + "_id INTEGER PRIMARY KEY, " +
                "doctor_id INTEGER, " +
                "group_id INTEGER, " +
                "group_rel_id INTEGER, " +
                "is_agree INTEGER, " +
                "is_individual INTEGER, " +
                "is_deleted INTEGER, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");

        // group_relation has is_deleted but no is_active column, unlike group_details, so an
        // activity filter on this table can only use is_deleted.
        Log.d(TAG, "group_relation table created");

        /************************GROUP DOCTOR LOCATION DATA *************************/
        db.execSQL("CREATE TABLE grp_dr_location (" + "_id INTEGER PRIMARY KEY, " +
                "user_id INTEGER, " +
                "group_id INTEGER, " +
                "location_id TEXT, " +
                "location TEXT, " +
                "color TEXT, " +
                "sun_frm_time1 TEXT, " +
                "sun_frm_time2 TEXT, " +
                "sun_to_time1 TEXT, " +
                "sun_to_time2 TEXT, " +
                "mon_frm_time1 TEXT, " +
                "mon_frm_time2 TEXT, " +
                "mon_to_time1 TEXT, " +
                "mon_to_time2 TEXT, " +
                "tues_frm_time1 TEXT, " +
                "tues_frm_time2 TEXT, " +
                "tues_to_time1 TEXT, " +
                "tues_to_time2 TEXT, " +
                "wed_frm_time1 TEXT, " +
                "wed_frm_time2 TEXT, " +
                "wed_to_time1 TEXT, " +
                "wed_to_time2 TEXT, " +
                "thurs_frm_time1 TEXT, " +
                "thurs_frm_time2 TEXT, " +
                "thurs_to_time1 TEXT, " +
                "thurs_to_time2 TEXT, " +
                "fri_frm_time1 TEXT, " +
                "fri_frm_time2 TEXT, " +
                "fri_to_time1 TEXT, " +
                "fri_to_time2 TEXT, " +
                "sat_frm_time1 TEXT, " +
                "sat_frm_time2 TEXT, " +
                "sat_to_time1 TEXT, " +
                "sat_to_time2 TEXT, " +
                "is_active INTEGER, " +
                "is_deleted INTEGER, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");


        // grp_dr_location holds two from times and two to times for each day from sun to sat,
        // which is four TEXT columns per day and 28 in all. location_id is TEXT here, so a number
        // written to it is stored as text, while appointments declares location_id as INTEGER. A
        // join such as appointments.location_id = grp_dr_location.location_id still matches 5 with
        // "5", because SQLite applies numeric affinity to the TEXT side when the other side is
        // INTEGER.
        Log.d(TAG, "grp_dr_location table created");

        /************************INDIVIDUAL DOCTOR LOCATION DATA *************************/
        db.execSQL("CREATE TABLE ind_dr_location (" + "_id INTEGER PRIMARY KEY, " +
                "user_id INTEGER, " +
                "location_id TEXT, " +
                "location TEXT, " +
                "color TEXT, " +
                "sun_frm_time1 TEXT, " +
                "sun_frm_time2 TEXT, " +
                "sun_to_time1 TEXT, " +
                "sun_to_time2 TEXT, " +
                "mon_frm_time1 TEXT, " +
                "mon_frm_time2 TEXT, " +
                "mon_to_time1 TEXT, " +
                "mon_to_time2 TEXT, " +
                "tues_frm_time1 TEXT, " +
                "tues_frm_time2 TEXT, " +
                "tues_to_time1 TEXT, " +
                "tues_to_time2 TEXT, " +
                "wed_frm_time1 TEXT, " +
                "wed_frm_time2 TEXT, " +
                "wed_to_time1 TEXT, " +
                "wed_to_time2 TEXT, " +
                "thurs_frm_time1 TEXT, " +
                "thurs_frm_time2 TEXT, " +
                "thurs_to_time1 TEXT, " +
                "thurs_to_time2 TEXT, " +
                "fri_frm_time1 TEXT, " +
                "fri_frm_time2 TEXT, " +
                "fri_to_time1 TEXT, " +
                "fri_to_time2 TEXT, " +
                "sat_frm_time1 TEXT, " +
                "sat_frm_time2 TEXT, " +
                "sat_to_time1 TEXT, " +
                "sat_to_time2 TEXT, " +
                "is_deleted INTEGER, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");

        // ind_dr_location repeats the 28 day-time columns of grp_dr_location but has no group_id
        // and no is_active. A change to those time columns has to be made in both statements to
        // keep the two tables alike.
        Log.d(TAG, "ind_dr_location table created");


        /************************PATIENT PROFILE *************************/
        db.execSQL("CREATE TABLE patient_profile (" + "_id INTEGER PRIMARY KEY, " +
                "active_login_id INTEGER, " +
                "user_id INTEGER, " +
                "meddocket_id TEXT, " +
                "fname TEXT, " +
                "mname TEXT, " +
                "lname TEXT, " +
                "is_active INTEGER, " +
                "mobile_no TEXT, " +
                "contact_no TEXT, " +
                "gender TEXT, " +
                "dob TEXT, " +
                "address TEXT, " +
                "email_id TEXT, " +
                "presc_pdf_url TEXT, " +
                "doctor_id INTEGER, " +
                "referred_by_id INTEGER, " +
                "patient_type TEXT, " +
                "parent_id INTEGER, " +
                "patient_id INTEGER, " +
                "appointment_id INTEGER, " +
                "tag_name TEXT, " +
                "tag_string TEXT, " +
                "other_gender TEXT, " +
                "Flag TEXT, " +
                "meddocket_the_patient TEXT, " +
                "temp_user_id INTEGER, " +
                "last_visit_date TEXT, " +
                "error_code INTEGER, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");

        // Flag in patient_profile starts with a capital letter, but SQLite matches column names
        // without regard to case, so queries may use flag or Flag; the same holds for Clinic_id in
        // md_and_ddm_master. dob and last_visit_date are TEXT, so any date comparison works by
        // character order.
        Log.d(TAG, "patient_profile table created");

      /************Assigned Referral************************/
        db.execSQL("CREATE TABLE assigned_referral (" + "_id INTEGER PRIMARY KEY, " +
                "user_id INTEGER, " +
                "assigned_to INTEGER, " +
                "assigned_to_grp_id INTEGER, " +
                "created_by INTEGER, " +
                "doctor_name TEXT, " +
                "fresh INTEGER );");

        // assigned_referral has no date_created or date_modified columns, unlike most tables here,
        // so its rows carry no creation or change time.
        Log.d(TAG, "assigned_referral table created");
        /************************Wait Appointments *************************/
        db.execSQL("CREATE TABLE wait_appointments (" + "_id INTEGER PRIMARY KEY, " +
                "active_login_id INTEGER, " +
                "user_id INTEGER, " +
                "med_docket_id INTEGER, " +
                "patient_id INTEGER, " +
                "parent_id INTEGER, " +
                "app_type_id INTEGER, " +
                "appointment_id INTEGER, " +
                "fname TEXT, " +
                "lname TEXT, " +
                "contact_no TEXT, " +
                "appointment_status TEXT, " +
                "description TEXT, " +
                "doctor_id INTEGER, " +
                "doctor_name TEXT, " +
                "email_id TEXT, " +
                "start_time TEXT, " +
                "end_time TEXT, " +
                "flag TEXT, " +
                "location_color TEXT, " +
                "location_id INTEGER, " +
                "wait_appointment_id INTEGER, " +
                "is_wait INTEGER, " +
                "is_sms INTEGER, " +
                "is_confirm INTEGER, " +
                "is_deleted INTEGER, " +
                "is_active INTEGER, " +
                "date_created TEXT, " +
                "modified_date TEXT, " +
                "fresh INTEGER );");

        // wait_appointments repeats the appointments columns, drops prev_flag and prev_is_wait,
        // and adds wait_appointment_id and is_confirm. No constraint links the rows of the two
        // tables, so any correspondence between them is kept only by the code that writes them.
        Log.d(TAG, "wait_appointments table created");

        /************************PROFILE IMAGE PATH *************************/
        db.execSQL("CREATE TABLE profile_image (" + "_id INTEGER PRIMARY KEY, " +
                "patient_reg_id INTEGER, " +
                "user_id INTEGER, " +
                "meddocket_id INTEGER, " +
                "file_path TEXT, " +
                "fresh INTEGER );");

        // meddocket_id is INTEGER in profile_image but TEXT in user_details and patient_profile.
        // The same identifier can therefore be held as 42 in one table and "42" in another, and a
        // comparison between these columns converts the TEXT side to a number before matching.
        Log.d(TAG, "profile_image table created");

        /************************APPOINTMENT TYPE TABLE *************************/
        db.execSQL("CREATE TABLE appointment_type (" + "_id INTEGER PRIMARY KEY, " +
                "app_type_id INTEGER, " +
                "app_type TEXT, " +
                "fresh INTEGER );");

        // app_type_id here has the same name as the app_type_id columns in appointments and
        // wait_appointments. No foreign key ties them together, so those tables may hold a type id
        // that has no row here.
        Log.d(TAG, "appointment_type table created");

        /***********************PAGE ACCESS RIGHTS *************************/
        db.execSQL("CREATE TABLE page_access_rights (" + "_id INTEGER PRIMARY KEY, " +
                "add_rights TEXT, " +
                "default_add_rights INTEGER, " +
                "default_view_rights INTEGER, " +
                "delete_rights INTEGER, " +
                "modify_rights INTEGER, " +
                "subsection TEXT, " +
                "user_type_id INTEGER, " +
                "view_rights TEXT, " +
                "print_rights INTEGER, " +
                "search_rights INTEGER, " +
                "fresh INTEGER );");

        // In page_access_rights, add_rights and view_rights are TEXT, while the other rights
        // columns are INTEGER. A number written to add_rights or view_rights is stored as text
        // such as "1", and a comparison like view_rights = 1 still matches because SQLite converts
        // the literal to text first.
        Log.d(TAG, "page_access_rights table created");

        /************************MD DDM MASTER *************************/
        db.execSQL("CREATE TABLE md_and_ddm_master (" + "_id INTEGER PRIMARY KEY, " +
                                    "diagnosis_id INTEGER, " +
                                    "diagnosis TEXT, " +
                                    "drug_name TEXT, " +
                                    "composition TEXT, " +
                                    "strength TEXT, " +
                                    "unit TEXT, " +
                                    "dose TEXT, " +
                                    "dosage_unit TEXT, " +
                                    "dosage_value TEXT, " +
                                    "other_dose TEXT, " +
                                    "duration TEXT, " +
                                    "duration_unit TEXT, " +
                                    "duration_value TEXT, " +
                                    "other_duration TEXT, " +
                                    "frequency TEXT, " +
                                    "frequency_unit TEXT, " +
                                    "frequency_value TEXT, " +
                                    "other_frequency TEXT, " +
                                    "route TEXT, " +
                                    "form TEXT, " +
                                    "trade_name TEXT, " +
                                    "created_by INTEGER, " +
                                    "Clinic_id INTEGER, " +
                                    "master_id INTEGER, " +
                                    "remarks TEXT, " +
                                    "date_created TEXT, " +
                                    "modified_date TEXT, " +
                                    "updated_by INTEGER );");
        // Unlike most tables here, md_and_ddm_master has no fresh column and ends with updated_by.
        // It splits dose, duration and frequency into unit, value and other columns, while
        // temp_ddm_master and ddm_master keep single dose and frequency columns. duration_unit is
        // TEXT here but INTEGER in those two tables.
        Log.d(TAG, "md_and_ddm_master table created");

        /************************TEMP DDM MASTER *************************/
        db.execSQL("CREATE TABLE temp_ddm_master (" + "_id INTEGER PRIMARY KEY, " +
                "ddm_drug_id INTEGER, " +
                "phy_id INTEGER, " +
                "ddm_id INTEGER, " +
                "user_id INTEGER, " +
                "diagnosis TEXT, " +
                "icd_code TEXT, " +
                "drug_name TEXT, " +
                "composition TEXT, " +
                "strength TEXT, " +
                "unit TEXT, " +
                "dose TEXT, " +
                "duration TEXT, " +
                "duration_unit INTEGER, " +
                "duration_value TEXT, " +
                "frequency TEXT, " +
                "route TEXT, " +
                "form TEXT, " +
                "trade_name TEXT, " +
                "remarks TEXT, " +
                "total_quantity TEXT, " +
                "date_created TEXT, " +
                "modified_date TEXT, " +
                "fresh INTEGER );");

        // temp_ddm_master matches ddm_master column for column, apart from the extra ddm_id. An
        // INSERT ... SELECT between the two must therefore list its columns, because SELECT * from
        // temp_ddm_master yields one column more than ddm_master has.
        Log.d(TAG, "temp_ddm_master table created");

        /********************DDM MASTER********************/
        db.execSQL("CREATE TABLE ddm_master (" + "_id INTEGER PRIMARY KEY, " +
                "ddm_drug_id INTEGER, " +
                "phy_id INTEGER, " +
                "user_id INTEGER, " +
                "diagnosis TEXT, " +
                "icd_code TEXT, " +
                "drug_name TEXT, " +
                "composition TEXT, " +
                "strength TEXT, " +
                "unit TEXT, " +
                "dose TEXT, " +
                "duration TEXT, " +
                "duration_unit INTEGER, " +
                "duration_value TEXT, " +
                "frequency TEXT, " +
                "route TEXT, " +
                "form TEXT, " +
                "trade_name TEXT, " +
                "remarks TEXT, " +
                "total_quantity TEXT, " +
                "date_created TEXT, " +
                "modified_date TEXT, " +
                "fresh INTEGER );");

        // total_quantity, dose, duration and frequency in ddm_master are TEXT, so ORDER BY
        // total_quantity sorts by character and puts "10" before "9". A numeric order needs
        // CAST(total_quantity AS INTEGER).
        Log.d(TAG, "ddm_master table created");

        /*********************Member Physician Assessment Plan******************/
        db.execSQL("CREATE TABLE member_physician_assesment_plan (" + "_id INTEGER PRIMARY KEY, " +
                "phy_id INTEGER, " +
                "user_id INTEGER, " +
                "doctor_user_id INTEGER, " +
                "clinic_id INTEGER, " +
                "appointment_id INTEGER, " +
                "parent_id INTEGER, " +
                "diagnosis TEXT, " +
                "doctor_name TEXT, " +
                "prescriptions TEXT, " +
                "prescription_type TEXT, " +
                "consultation_fees INTEGER, " +
                "prescription_letter_head_id TEXT, " +
                "pdf_path TEXT, " +
                "next_date TEXT, " +
                "start_time TEXT, " +
                "location_id INTEGER, " +
                "weight_observed TEXT, " +
                "weight_uom TEXT, " +
                "prescription_serial_no TEXT, " +
                "diagnosis_icd_code TEXT, " +
                "treatment_advice TEXT, " +
                "notes TEXT, " +
                "assesment_date TEXT, " +
                "date_created TEXT, " +
                "template INTEGER, " +
                "fresh INTEGER );");

        // prescription_letter_head_id is TEXT in this table but INTEGER in letter_head_data and
        // letter_head_style_data. A join on it still matches 7 with "7", because the INTEGER side
        // gives the comparison numeric affinity. consultation_fees is INTEGER here, and date-like
        // values such as next_date and assesment_date are TEXT.
        Log.d(TAG, "member_physician_assesment_plan table created");

        /*********************Letter Head Data******************/
        db.execSQL("CREATE TABLE letter_head_data (" + "_id INTEGER PRIMARY KEY, " +
                "clinic_id INTEGER, " +
                "footer_center TEXT, " +
                "footer_left TEXT, " +
                "footer_right TEXT, " +
                "header_center TEXT, " +
                "header_left TEXT, " +
                "header_right TEXT, " +
                "layout TEXT, " +
                "letter_head_name INTEGER, " +
                "page_size INTEGER, " +
                "prescription_letter_head_id INTEGER, " +
                "footer_img TEXT, " +
                "footer_img1 TEXT, " +
                "footer_img2 TEXT, " +
                "footer_img3 TEXT, " +
                "header_img TEXT, " +
                "header_img1 TEXT, " +
                "header_img2 TEXT, " +
                "header_img3 TEXT, " +
                "top_margin REAL, " +
                "bottom_margin REAL, " +
                "left_margin REAL, " +
                "right_margin REAL, " +
                "created_by INTEGER, " +
                "modified_date TEXT, " +
                "date_created TEXT, " +
                "fresh INTEGER );");

        // The four margins in letter_head_data are REAL, so a value such as 12.5 keeps its
        // fraction. letter_head_name and page_size are INTEGER, yet a string that does not look
        // like a number is still stored in them unchanged as TEXT, because affinity converts only
        // values that look numeric.
        Log.d(TAG, "letter_head_data table created");

        /*********************Letter Head assigned TO******************/
        db.execSQL("CREATE TABLE letter_head_assigned_to (" + "_id INTEGER, " +
                "assigned_to INTEGER, " +
                "type TEXT, " +
                "fresh INTEGER );");

        // _id in letter_head_assigned_to is a plain INTEGER, not a PRIMARY KEY, so it is an
        // ordinary column. Inserts that leave it out store NULL, and the same _id may appear in
        // many rows, for example one _id paired with several assigned_to values.
        Log.d(TAG, "letter_head_assigned_to table created");

        /*********************LETTER HEAD STYLE DATA TABLE************************/
        db.execSQL("CREATE TABLE letter_head_style_data (" + "_id INTEGER PRIMARY KEY, " +
                "addn_info_font_name TEXT, " +
                "addn_info_font_size INTEGER, " +
                "addn_info_font_style TEXT, " +
                "age_gender_font_name TEXT, " +
                "age_gender_font_size INTEGER, " +
                "age_gender_font_style TEXT, " +
                "created_by INTEGER, " +
                "date_font_name TEXT, " +
                "date_font_size INTEGER, " +
                "date_font_style TEXT, " +
                "diagnosis_font_name TEXT, " +
                "diagnosis_font_size INTEGER, " +
                "diagnosis_font_style TEXT, " +
                "dr_name_font_name TEXT, " +
                "dr_name_font_size INTEGER, " +
                "dr_name_font_style TEXT, " +
                "meddocket_id_font_name TEXT, " +
                "meddocket_id_font_size INTEGER, " +
                "meddocket_id_font_style TEXT, " +
                "name_font_name TEXT, " +
                "name_font_size INTEGER, " +
                "name_font_style TEXT, " +
                "note_font_name TEXT, " +
                "note_font_size INTEGER, " +
                "note_font_style TEXT, " +
                "patient_address_font_name TEXT, " +
                "patient_address_font_size INTEGER, " +
                "patient_address_font_style TEXT, " +
                "prescription_letter_head_id INTEGER, " +
                "prescription_font_name TEXT, " +
                "prescription_font_size INTEGER, " +
                "prescription_font_style TEXT, " +
                "prescription_line_spacing TEXT, " +
                "prescription_serialno_font_name TEXT, " +
                "prescription_serialno_font_size INTEGER, " +
                "prescription_serialno_font_style TEXT, " +
                "signature_img TEXT, " +
                "signature TEXT, " +
                "signature_font_name TEXT, " +
                "signature_font_size INTEGER, " +
                "signature_font_style TEXT, " +
                "signature_is_delete INTEGER, " +
                "template_id INTEGER, " +
                "weight_font_name TEXT, " +
                "weight_font_size INTEGER, " +
                "weight_font_style TEXT, " +
                "doctor_registration_no_font_name TEXT, " +
                "doctor_registration_no_font_size INTEGER, " +
                "doctor_registration_no_font_style TEXT, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "fresh INTEGER );");
        // Each prefix in letter_head_style_data, such as name, date, note or weight, has a
        // _font_name TEXT, a _font_size INTEGER and a _font_style TEXT column.
        // prescription_line_spacing is TEXT, and signature_img sits beside the signature text in
        // the same row.
        Log.d(TAG, "letter_head_style_data table created");

        /************************ICD CODE*************************/
        db.execSQL("CREATE TABLE icd_code (" + "_id INTEGER PRIMARY KEY, " +
                "diagnosis TEXT, " +
                "icd_code TEXT, " +
                "order_no TEXT, " +
                "short_description TEXT, " +
                "date_created TEXT, " +
                "date_modified TEXT, " +
                "is_deleted INTEGER );");

        // icd_code has no fresh column, and order_no is TEXT, so ORDER BY order_no puts "10"
        // before "2". A numeric order needs CAST(order_no AS INTEGER).
        Log.d(TAG, "icd_code table created");

        /**********************LAST VISIT SUMMARY************************/
        db.execSQL("CREATE TABLE last_visit_summary (" + "_id INTEGER PRIMARY KEY, " +
                "user_id INTEGER, " +
                "assesment_date TEXT, " +
                "diagnosis INTEGER, " +
                "doctor_name TEXT, " +
                "investigation_advice TEXT, " +
                "next_date TEXT, " +
                "notes TEXT, " +
                "note_to_frontdesk TEXT, " +
                "phy_id INTEGER, " +
                "procedure INTEGER, " +
                "prescription TEXT, " +
                "referral TEXT, " +
                "treatment_advice TEXT, " +
                "fresh INTEGER );");


        // diagnosis and procedure in last_visit_summary are INTEGER, while other tables declare
        // diagnosis as TEXT. Text that looks numeric, such as "12", becomes the integer 12 here,
        // while other text is kept unchanged as TEXT.
        Log.d(TAG, "last_visit_summary table created");
        /****************************** CONSULTATION FEES **************************/
        db.execSQL("CREATE TABLE consultation_fees (" +
                "_id INTEGER PRIMARY KEY, " +
                "doctor_user_id INTEGER, " +
                "consultation_fee INTEGER, " +
                "follow_consultation_fee INTEGER, " +
                "remarks TEXT, " +
                "date_created TEXT );");

        // consultation_fees has no fresh column and only date_created. Nothing limits it to one
        // row per doctor_user_id, so the same doctor can have several fee rows unless the writers
        // prevent it.
        Log.d(TAG, "consultation_fees table created");

        /****************************** FORMS **************************/
        db.execSQL("CREATE TABLE forms (" + "_id INTEGER PRIMARY KEY, " +
                "form_id INTEGER, " +
                "form TEXT );");

        // forms holds only form_id and the form text, and with no UNIQUE constraint the same
        // form_id may be inserted more than once.
        Log.d(TAG, "forms table created");

        /****************************** PRESCRIPTION SERIES **************************/
        db.execSQL("CREATE TABLE presc_series (" +
                "_id INTEGER PRIMARY KEY, " +
                "series_code INTEGER, " +
                "date TEXT, " +
                "count INTEGER );");
        // presc_series holds a count for each series_code and date pair. With no UNIQUE constraint
        // on that pair, a writer that inserts instead of updating an existing row leaves two
        // counts for the same series_code and date.
        Log.d(TAG, "presc_series table created");
    }

    /**
     * Called only when the stored version is below VERSION, inside a transaction, with oldVersion
     * set to the stored number and newVersion set to 3; the framework writes 3 after this returns
     * normally. Each block tests old < step <= new, so a jump across several versions runs every
     * step in between in rising order. From 1 to 3 both blocks run, and from 2 to 3 only the
     * second. Both blocks only log, so the tables keep the columns they already had.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only true for a stored version of 1, since newVersion is always VERSION, which is 3.
        if(newVersion >= VERSION_PRESCRIPTION && oldVersion < VERSION_PRESCRIPTION) {
            Log.d(TAG, "panel improved");
        }
        // True for a stored version of 1 or 2. On a jump from 1 it runs after the block above.
        if(newVersion >= VERSION_BRIEF_NOTE_AND_IMPROVEMENTS && oldVersion < VERSION_BRIEF_NOTE_AND_IMPROVEMENTS) {
            Log.d(TAG, "Brief Note Added and Other Changes Implemented");
        }

    }
}
