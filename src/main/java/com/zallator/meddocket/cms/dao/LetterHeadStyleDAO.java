/*
 * Maps letter-head style settings between a LetterHeadStyleData object and one row of the
 * letter_head_style_data SQLite table. fromCursor reads the cursor's current row column by column
 * into a new model object. values does the reverse, building ContentValues keyed by the same
 * column names, and getTableName supplies the table name. Most columns come in name/size/style
 * triples, one per printed element, with names and styles as text and sizes as integers. The
 * column list in CREATE_SQL, the name constants and both mapping methods have to be kept in step,
 * because a column missing from any one of them is silently left out of the mapping.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.LetterHeadStyleData;
import com.zallator.meddocket.cms.util.CursorUtils;

/**
 * The class keeps no state of its own besides constants; the three overrides below are the only
 * table-specific code, and everything else comes from BaseDAO.
 */
public class LetterHeadStyleDAO extends BaseDAO<LetterHeadStyleData> {

	private static final String TAG = LetterHeadStyleDAO.class.getSimpleName();
	public static final String TABLE_NAME = "letter_head_style_data";
	/**
	 * Declares _id as INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid. CREATE
	 * TABLE only shapes a new table, so a column added here does not appear in a database that
	 * already has the table. Flags such as signature_is_delete and fresh are INTEGER columns
	 * holding 1 or 0, and prescription_line_spacing is TEXT rather than a number.
	 */
	public static final String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY, addn_info_font_name TEXT, addn_info_font_size INTEGER, addn_info_font_style TEXT, age_gender_font_name TEXT, age_gender_font_size INTEGER, age_gender_font_style TEXT, created_by INTEGER, date_font_name TEXT, date_font_size INTEGER, date_font_style TEXT, diagnosis_font_name TEXT, diagnosis_font_size INTEGER, diagnosis_font_style TEXT, dr_name_font_name TEXT, dr_name_font_size INTEGER, dr_name_font_style TEXT, meddocket_id_font_name TEXT, meddocket_id_font_size INTEGER, meddocket_id_font_style TEXT, name_font_name TEXT, name_font_size INTEGER, name_font_style TEXT, note_font_name TEXT, note_font_size INTEGER, note_font_style TEXT, patient_address_font_name TEXT, patient_address_font_size INTEGER, patient_address_font_style TEXT, prescription_letter_head_id INTEGER, prescription_font_name TEXT, prescription_font_size INTEGER, prescription_font_style TEXT, prescription_line_spacing TEXT, prescription_serialno_font_name TEXT, prescription_serialno_font_size INTEGER, prescription_serialno_font_style TEXT, signature_img TEXT, signature TEXT, signature_font_name TEXT, signature_font_size INTEGER, signature_font_style TEXT, signature_is_delete INTEGER, template_id INTEGER, weight_font_name TEXT, weight_font_size INTEGER, weight_font_style TEXT, doctor_registration_no_font_name TEXT, doctor_registration_no_font_size INTEGER, doctor_registration_no_font_style TEXT, date_created TEXT, date_modified TEXT, fresh INTEGER );";
	/**
	 * Unlike the other column-name constants this one is public, so code outside the class can use
	 * the same spelling; renaming the column means changing CREATE_SQL and this value together.
	 */
	public static final String PRESCRIPTION_LETTER_HEAD_ID = "prescription_letter_head_id";
	/**
	 * Each column-name constant must match a column in CREATE_SQL exactly, because fromCursor and
	 * values look columns up by these strings.
	 */
	private static final String ADDN_INFO_FONT_NAME = "addn_info_font_name";
	private static final String ADDN_INFO_FONT_SIZE = "addn_info_font_size";
	private static final String ADDN_INFO_FONT_STYLE = "addn_info_font_style";
	private static final String AGE_GENDER_FONT_NAME = "age_gender_font_name";
	private static final String AGE_GENDER_FONT_SIZE = "age_gender_font_size";
	private static final String AGE_GENDER_FONT_STYLE = "age_gender_font_style";
	private static final String CREATED_BY = "created_by";
	private static final String DATE_FONT_NAME = "date_font_name";
	private static final String DATE_FONT_SIZE = "date_font_size";
	private static final String DATE_FONT_STYLE = "date_font_style";
	private static final String DIAGNOSIS_FONT_NAME = "diagnosis_font_name";
	private static final String DIAGNOSIS_FONT_SIZE = "diagnosis_font_size";
	private static final String DIAGNOSIS_FONT_STYLE = "diagnosis_font_style";
	private static final String DR_NAME_FONT_NAME = "dr_name_font_name";
	private static final String DR_NAME_FONT_SIZE = "dr_name_font_size";
	private static final String DR_NAME_FONT_STYLE = "dr_name_font_style";
	private static final String DOCTOR_REGISTRATION_NO_FONT_NAME = "doctor_registration_no_font_name";
	private static final String DOCTOR_REGISTRATION_NO_FONT_SIZE = "doctor_registration_no_font_size";
	private static final String DOCTOR_REGISTRATION_NO_FONT_STYLE = "doctor_registration_no_font_style";
	private static final String MEDDOCKET_ID_FONT_NAME = "meddocket_id_font_name";
	private static final String MEDDOCKET_ID_FONT_SIZE = "meddocket_id_font_size";
	private static final String MEDDOCKET_ID_FONT_STYLE = "meddocket_id_font_style";
	private static final String NAME_FONT_NAME = "name_font_name";
	private static final String NAME_FONT_SIZE = "name_font_size";
	private static final String NAME_FONT_STYLE = "name_font_style";
	private static final String NOTE_FONT_NAME = "note_font_name";
	private static final String NOTE_FONT_SIZE = "note_font_size";
	private static final String NOTE_FONT_STYLE = "note_font_style";
	private static final String PATIENT_ADDRESS_FONT_NAME = "patient_address_font_name";
	private static final String PATIENT_ADDRESS_FONT_SIZE = "patient_address_font_size";
	private static final String PATIENT_ADDRESS_FONT_STYLE = "patient_address_font_style";
	private static final String PRESCRIPTION_FONT_NAME = "prescription_font_name";
	private static final String PRESCRIPTION_FONT_SIZE = "prescription_font_size";
	private static final String PRESCRIPTION_FONT_STYLE = "prescription_font_style";
	/**
	 * Line spacing is kept as TEXT and passed through as a String in both directions, unlike the
	 * INTEGER size columns.
	 */
	private static final String PRESCRIPTION_LINE_SPACING = "prescription_line_spacing";
	private static final String PRESCRIPTION_SERIAL_NO_FONT_NAME = "prescription_serialno_font_name";
	private static final String PRESCRIPTION_SERIAL_NO_FONT_SIZE = "prescription_serialno_font_size";
	private static final String PRESCRIPTION_SERIAL_NO_FONT_STYLE = "prescription_serialno_font_style";
	/**
	 * signature_img and signature are plain TEXT columns, copied as strings with no conversion.
	 */
	private static final String SIGNATURE_IMG = "signature_img";
	private static final String SIGNATURE = "signature";
	private static final String SIGNATURE_FONT_NAME = "signature_font_name";
	private static final String SIGNATURE_FONT_SIZE = "signature_font_size";
	private static final String SIGNATURE_FONT_STYLE = "signature_font_style";
	/**
	 * A boolean flag stored as 1 or 0; fromCursor reads it with extractBoolean and values writes
	 * it with a ternary.
	 */
	private static final String SIGNATURE_IS_DELETE = "signature_is_delete";
	private static final String TEMPLATE_ID = "template_id";
	private static final String WEIGHT_FONT_NAME = "weight_font_name";
	private static final String WEIGHT_FONT_SIZE = "weight_font_size";
	private static final String WEIGHT_FONT_STYLE = "weight_font_style";
	/**
	 * Both date columns are TEXT and cross the mapping as strings, with no parsing or formatting
	 * here.
	 */
	private static final String DATE_CREATED = "date_created";
	private static final String DATE_MODIFIED = "date_modified";

	/**
	 * The context and database are passed straight to BaseDAO.
	 */
	public LetterHeadStyleDAO(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	/**
	 * Builds a new LetterHeadStyleData from the cursor's current row only, so the caller positions
	 * the cursor and advances it between calls. Columns are looked up by name, so their order in
	 * the query does not matter.
	 */
	@Override
	public LetterHeadStyleData fromCursor(Cursor cursor) {
		LetterHeadStyleData data = new LetterHeadStyleData();
		// The id uses the Long extractor, the same one used for created_by and template_id; every
		// size column uses the Integer extractor and every name or style column the String one.
		data.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
		data.setAddnInfoFontName(CursorUtils.extractStringOrNull(cursor, ADDN_INFO_FONT_NAME));
		data.setAddnInfoFontSize(CursorUtils.extractIntegerOrNull(cursor, ADDN_INFO_FONT_SIZE));
		data.setAddnInfoFontStyle(CursorUtils.extractStringOrNull(cursor, ADDN_INFO_FONT_STYLE));
		data.setAgeGenderFontName(CursorUtils.extractStringOrNull(cursor, AGE_GENDER_FONT_NAME));
		data.setAgeGenderFontSize(CursorUtils.extractIntegerOrNull(cursor, AGE_GENDER_FONT_SIZE));
		data.setAgeGenderFontStyle(CursorUtils.extractStringOrNull(cursor, AGE_GENDER_FONT_STYLE));
		data.setCreatedBy(CursorUtils.extractLongOrNull(cursor, CREATED_BY));
		data.setDateFontName(CursorUtils.extractStringOrNull(cursor, DATE_FONT_NAME));
		data.setDateFontSize(CursorUtils.extractIntegerOrNull(cursor, DATE_FONT_SIZE));
		data.setDateFontStyle(CursorUtils.extractStringOrNull(cursor, DATE_FONT_STYLE));
		data.setDiagnosisFontName(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS_FONT_NAME));
		data.setDiagnosisFontSize(CursorUtils.extractIntegerOrNull(cursor, DIAGNOSIS_FONT_SIZE));
		data.setDiagnosisFontStyle(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS_FONT_STYLE));
		data.setDrNameFontName(CursorUtils.extractStringOrNull(cursor, DR_NAME_FONT_NAME));
		data.setDrNameFontSize(CursorUtils.extractIntegerOrNull(cursor, DR_NAME_FONT_SIZE));
		data.setDrNameFontStyle(CursorUtils.extractStringOrNull(cursor, DR_NAME_FONT_STYLE));
		data.setMedDocketIdFontName(CursorUtils.extractStringOrNull(cursor, MEDDOCKET_ID_FONT_NAME));
		data.setMedDocketIdFontSize(CursorUtils.extractIntegerOrNull(cursor, MEDDOCKET_ID_FONT_SIZE));
		data.setMedDocketIdFontStyle(CursorUtils.extractStringOrNull(cursor, MEDDOCKET_ID_FONT_STYLE));
		data.setNameFontName(CursorUtils.extractStringOrNull(cursor, NAME_FONT_NAME));
		data.setNameFontSize(CursorUtils.extractIntegerOrNull(cursor, NAME_FONT_SIZE));
		data.setNameFontStyle(CursorUtils.extractStringOrNull(cursor, NAME_FONT_STYLE));
		data.setNoteFontName(CursorUtils.extractStringOrNull(cursor, NOTE_FONT_NAME));
		data.setNoteFonSize(CursorUtils.extractIntegerOrNull(cursor, NOTE_FONT_SIZE));
		data.setNoteFontStyle(CursorUtils.extractStringOrNull(cursor, NOTE_FONT_STYLE));
		data.setPatientAddressFontName(CursorUtils.extractStringOrNull(cursor, PATIENT_ADDRESS_FONT_NAME));
		data.setPatientAddressFontSize(CursorUtils.extractIntegerOrNull(cursor, PATIENT_ADDRESS_FONT_SIZE));
		data.setPatientAddressFontStyle(CursorUtils.extractStringOrNull(cursor, PATIENT_ADDRESS_FONT_STYLE));
		// This id is read with the Integer extractor, while created_by and template_id use the
		// Long one, so the model's setter and getter for it deal in an Integer.
		data.setPrescriptionLetterHeadId(CursorUtils.extractIntegerOrNull(cursor, PRESCRIPTION_LETTER_HEAD_ID));
		data.setPrescriptionFontName(CursorUtils.extractStringOrNull(cursor, PRESCRIPTION_FONT_NAME));
		data.setPrescriptionFontSize(CursorUtils.extractIntegerOrNull(cursor, PRESCRIPTION_FONT_SIZE));
		data.setPrescriptionFontStyle(CursorUtils.extractStringOrNull(cursor, PRESCRIPTION_FONT_STYLE));
		data.setPrescriptionLineSpacing(CursorUtils.extractStringOrNull(cursor, PRESCRIPTION_LINE_SPACING));
		data.setPrescriptionSerialNoFontName(CursorUtils.extractStringOrNull(cursor, PRESCRIPTION_SERIAL_NO_FONT_NAME));
		data.setPrescriptionSerialNoFontSize(CursorUtils.extractIntegerOrNull(cursor, PRESCRIPTION_SERIAL_NO_FONT_SIZE));
		data.setPrescriptionSerialNoFontStyle(CursorUtils.extractStringOrNull(cursor, PRESCRIPTION_SERIAL_NO_FONT_STYLE));
		data.setSignatureImg(CursorUtils.extractStringOrNull(cursor, SIGNATURE_IMG));
		data.setSignature(CursorUtils.extractStringOrNull(cursor, SIGNATURE));
		data.setSignatureFontName(CursorUtils.extractStringOrNull(cursor, SIGNATURE_FONT_NAME));
		data.setSignatureFontSize(CursorUtils.extractIntegerOrNull(cursor, SIGNATURE_FONT_SIZE));
		data.setSignatureFontStyle(CursorUtils.extractStringOrNull(cursor, SIGNATURE_FONT_STYLE));
		// signature_is_delete is stored as 1 or 0 and read back through extractBoolean, matching
		// the ternary that writes it in values.
		data.setSignatureDelete(CursorUtils.extractBoolean(cursor, SIGNATURE_IS_DELETE));
		data.setTemplateId(CursorUtils.extractLongOrNull(cursor, TEMPLATE_ID));
		data.setWeightFontName(CursorUtils.extractStringOrNull(cursor, WEIGHT_FONT_NAME));
		data.setWeightFontSize(CursorUtils.extractIntegerOrNull(cursor, WEIGHT_FONT_SIZE));
		data.setWeightFontStyle(CursorUtils.extractStringOrNull(cursor, WEIGHT_FONT_STYLE));
		data.setDoctorRegNoFontName(CursorUtils.extractStringOrNull(cursor, DOCTOR_REGISTRATION_NO_FONT_NAME));
		data.setDoctorRegNoFontSize(CursorUtils.extractIntegerOrNull(cursor, DOCTOR_REGISTRATION_NO_FONT_SIZE));
		data.setDoctorRegNoFontStyle(CursorUtils.extractStringOrNull(cursor, DOCTOR_REGISTRATION_NO_FONT_STYLE));
		data.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
		data.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
		// fresh has no name constant, so this literal, the one in values and the column in
		// CREATE_SQL must be kept identical by hand.
		data.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));
		return data;
	}

	/**
	 * Produces one entry for every column in CREATE_SQL, _id included, so each write of these
	 * values covers all columns. Each put passes the getter's value directly, so a null field goes
	 * into the row as SQL NULL.
	 */
	@Override
	public ContentValues values(LetterHeadStyleData data) {
		android.content.ContentValues values = new android.content.ContentValues();
		// Because _id is included, these values name a specific row; if the id is null and the
		// values are inserted, SQLite's INTEGER PRIMARY KEY rule picks a new rowid.
		values.put("_id", data.getId());
		values.put(ADDN_INFO_FONT_NAME, data.getAddnInfoFontName());
		values.put(ADDN_INFO_FONT_SIZE, data.getAddnInfoFontSize());
		values.put(ADDN_INFO_FONT_STYLE, data.getAddnInfoFontStyle());
		values.put(AGE_GENDER_FONT_NAME, data.getAgeGenderFontName());
		values.put(AGE_GENDER_FONT_SIZE, data.getAgeGenderFontSize());
		values.put(AGE_GENDER_FONT_STYLE, data.getAgeGenderFontStyle());
		values.put(CREATED_BY, data.getCreatedBy());
		values.put(DATE_FONT_NAME, data.getDateFontName());
		values.put(DATE_FONT_SIZE, data.getDateFontSize());
		values.put(DATE_FONT_STYLE, data.getDateFontStyle());
		values.put(DIAGNOSIS_FONT_NAME, data.getDiagnosisFontName());
		values.put(DIAGNOSIS_FONT_SIZE, data.getDiagnosisFontSize());
		values.put(DIAGNOSIS_FONT_STYLE, data.getDiagnosisFontStyle());
		values.put(DR_NAME_FONT_NAME, data.getDrNameFontName());
		values.put(DR_NAME_FONT_SIZE, data.getDrNameFontSize());
		values.put(DR_NAME_FONT_STYLE, data.getDrNameFontStyle());
		values.put(MEDDOCKET_ID_FONT_NAME, data.getMedDocketIdFontName());
		values.put(MEDDOCKET_ID_FONT_SIZE, data.getMedDocketIdFontSize());
		values.put(MEDDOCKET_ID_FONT_STYLE, data.getMedDocketIdFontStyle());
		values.put(NAME_FONT_NAME, data.getNameFontName());
		values.put(NAME_FONT_SIZE, data.getNameFontSize());
		values.put(NAME_FONT_STYLE, data.getNameFontStyle());
		values.put(NOTE_FONT_NAME, data.getNoteFontName());
		values.put(NOTE_FONT_SIZE, data.getNoteFonSize());
		values.put(NOTE_FONT_STYLE, data.getNoteFontStyle());
		values.put(PATIENT_ADDRESS_FONT_NAME, data.getPatientAddressFontName());
		values.put(PATIENT_ADDRESS_FONT_SIZE, data.getPatientAddressFontSize());
		values.put(PATIENT_ADDRESS_FONT_STYLE, data.getPatientAddressFontStyle());
		// Written with whatever type the getter returns, which pairs with the Integer extractor
		// used for this column in fromCursor.
		values.put(PRESCRIPTION_LETTER_HEAD_ID, data.getPrescriptionLetterHeadId());
		values.put(PRESCRIPTION_FONT_NAME, data.getPrescriptionFontName());
		values.put(PRESCRIPTION_FONT_SIZE, data.getPrescriptionFontSize());
		values.put(PRESCRIPTION_FONT_STYLE, data.getPrescriptionFontStyle());
		values.put(PRESCRIPTION_LINE_SPACING, data.getPrescriptionLineSpacing());
		values.put(PRESCRIPTION_SERIAL_NO_FONT_NAME, data.getPrescriptionSerialNoFontName());
		values.put(PRESCRIPTION_SERIAL_NO_FONT_SIZE, data.getPrescriptionSerialNoFontSize());
		values.put(PRESCRIPTION_SERIAL_NO_FONT_STYLE, data.getPrescriptionSerialNoFontStyle());
		values.put(SIGNATURE_IMG, data.getSignatureImg());
		values.put(SIGNATURE, data.getSignature());
		values.put(SIGNATURE_FONT_NAME, data.getSignatureFontName());
		values.put(SIGNATURE_FONT_SIZE, data.getSignatureFontSize());
		values.put(SIGNATURE_FONT_STYLE, data.getSignatureFontStyle());
		// true becomes 1 and false becomes 0, matching the INTEGER column and the extractBoolean
		// read in fromCursor.
		values.put(SIGNATURE_IS_DELETE, data.isSignatureDelete() ? 1 : 0);
		values.put(TEMPLATE_ID, data.getTemplateId());
		values.put(WEIGHT_FONT_NAME, data.getWeightFontName());
		values.put(WEIGHT_FONT_SIZE, data.getWeightFontSize());
		values.put(WEIGHT_FONT_STYLE, data.getWeightFontStyle());
		values.put(DOCTOR_REGISTRATION_NO_FONT_NAME, data.getDoctorRegNoFontName());
		values.put(DOCTOR_REGISTRATION_NO_FONT_SIZE, data.getDoctorRegNoFontSize());
		values.put(DOCTOR_REGISTRATION_NO_FONT_STYLE, data.getDoctorRegNoFontStyle());
		values.put(DATE_CREATED, data.getDateCreated());
		values.put(DATE_MODIFIED, data.getDateModified());
		// Same 1/0 encoding as signature_is_delete, under the literal column name shared with
		// fromCursor and CREATE_SQL.
		values.put("fresh", data.isFresh() ? 1 : 0);
		return values;
	}

	/**
	 * Returns the same name that CREATE_SQL uses, so this DAO works on the table that statement
	 * creates.
	 */
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
