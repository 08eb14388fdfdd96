/*
 * Carries the font settings and related values for one letterhead style record, converted to and
 * from JSON by Gson. Each field's @SerializedName gives the JSON key it is read from and written
 * under, taken from the private string constants, and the same mapping applies in both directions.
 * Fourteen named elements each get a String font name, an Integer size and a String style. The
 * other fields hold ids, raw date strings, signature data and two flags. The methods add no logic:
 * getters return the stored field, setters replace it, and getId and setId fulfil Model.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * Boxed Integer and Long fields start null and stay null when their key is absent, while the
 * primitive booleans start false, so callers reading sizes or ids must allow for null.
 */
public class LetterHeadStyleData extends Base implements WsModel, Model {

    /**
     * As static fields these constants are skipped by Gson's default exclusion rules and are never
     * serialized themselves; they give the annotations below the compile-time constant values Java
     * requires for annotation arguments.
     */
    private static final String ID = "ID";
    private static final String ADDN_INFO_FONT_NAME = "AddnInfo_FontName";
    private static final String ADDN_INFO_FONT_SIZE = "AddnInfo_FontSize";
    private static final String ADDN_INFO_FONT_STYLE = "AddnInfo_FontStyle";
    private static final String AGE_GENDER_FONT_NAME = "AgeGender_FontName";
    private static final String AGE_GENDER_FONT_SIZE = "AgeGender_FontSize";
    private static final String AGE_GENDER_FONT_STYLE = "AgeGender_FontStyle";
    private static final String CREATED_BY = "CreatedBy";
    private static final String DATE_CREATED = "DateCreated";
    private static final String DATE_MODIFIED = "DateModified";
    private static final String DATE_FONT_NAME = "Date_FontName";
    private static final String DATE_FONT_SIZE = "Date_FontSize";
    private static final String DATE_FONT_STYLE = "Date_FontStyle";
    private static final String DIAGNOSIS_FONT_NAME = "Diagnosis_FontName";
    private static final String DIAGNOSIS_FONT_SIZE = "Diagnosis_FontSize";
    private static final String DIAGNOSIS_FONT_STYLE = "Diagnosis_FontStyle";
    private static final String DR_NAME_FONT_NAME = "DrName_FontName";
    private static final String DR_NAME_FONT_SIZE = "DrName_FontSize";
    private static final String DR_NAME_FONT_STYLE = "DrName_FontStyle";
    private static final String MEDDOCKET_ID_FONT_NAME = "MedDocketID_FontName";
    private static final String MEDDOCKET_ID_FONT_SIZE = "MedDocketID_FontSize";
    private static final String MEDDOCKET_ID_FONT_STYLE = "MedDocketID_FontStyle";
    private static final String NAME_FONT_NAME = "Name_FontName";
    private static final String NAME_FONT_SIZE = "Name_FontSize";
    private static final String NAME_FONT_STYLE = "Name_FontStyle";
    private static final String NOTE_FONT_NAME = "Note_FontName";
    private static final String NOTE_FONT_SIZE = "Note_FontSize";
    private static final String NOTE_FONT_STYLE = "Note_FontStyle";
    private static final String PATIENT_ADDRESS_FONT_NAME = "Patient_Address_FontName";
    private static final String PATIENT_ADDRESS_FONT_SIZE = "Patient_Address_FontSize";
    private static final String PATIENT_ADDRESS_FONT_STYLE = "Patient_Address_FontStyle";
    private static final String PRESCRIPTION_FONT_NAME = "Prescription_FontName";
    private static final String PRESCRIPTION_FONT_SIZE = "Prescription_FontSize";
    private static final String PRESCRIPTION_FONT_STYLE = "Prescription_FontStyle";
    private static final String PRESCRIPTION_LETTER_HEAD_ID = "PrescriptionLetterHeadId";
    /**
     * Line spacing travels as a string, so its field is a String and no numeric parsing or range
     * check happens in this class.
     */
    private static final String PRESCRIPTION_LINE_SPACING = "Prescription_LineSpacing";
    private static final String PRESCRIPTION_SERIAL_NO_FONT_NAME = "Prescription_SerialNo_FontName";
    private static final String PRESCRIPTION_SERIAL_NO_FONT_SIZE = "Prescription_SerialNo_FontSize";
    private static final String PRESCRIPTION_SERIAL_NO_FONT_STYLE = "Prescription_SerialNo_FontStyle";
    private static final String SIGNATURE = "Signature";
    private static final String SIGNATURE_FONT_NAME = "Signature_FontName";
    private static final String SIGNATURE_FONT_SIZE = "Signature_FontSize";
    private static final String SIGNATURE_FONT_STYLE = "Signature_FontStyle";
    private static final String SIGNATURE_IS_DELETE = "Signature_IsDelete";
    private static final String TEMPLATE_ID = "TemplateID";
    private static final String WEIGHT_FONT_NAME = "Weight_FontName";
    private static final String WEIGHT_FONT_SIZE = "Weight_FontSize";
    private static final String WEIGHT_FONT_STYLE = "Weight_FontStyle";
    /**
     * Gson matches keys case-sensitively, so these three keys must arrive exactly as written,
     * starting with a lowercase d unlike the other keys here; a payload sending
     * Doctor_RegistrationNo_FontName would leave the field null.
     */
    private static final String DOCTOR_REGISTRATION_NO_FONT_NAME = "doctor_RegistrationNo_FontName";
    private static final String DOCTOR_REGISTRATION_NO_FONT_SIZE = "doctor_RegistrationNo_FontSize";
    private static final String DOCTOR_REGISTRATION_NO_FONT_STYLE = "doctor_RegistrationNo_FontStyle";

    /**
     * Font groups share one shape: name and style are free text passed through unchanged, and size
     * is a boxed Integer. A JSON size of 12 becomes Integer 12, an absent key leaves null, and a
     * fractional value such as 12.5 makes Gson fail the whole parse instead of rounding.
     */
    @SerializedName(ADDN_INFO_FONT_NAME)
    private String addnInfoFontName;

    @SerializedName(ADDN_INFO_FONT_SIZE)
    private Integer addnInfoFontSize;

    @SerializedName(ADDN_INFO_FONT_STYLE)
    private String addnInfoFontStyle;

    /**
     * Setting one member of a group does not touch the other two, so a group can be partly filled,
     * for example a size of 10 with no font name.
     */
    @SerializedName(AGE_GENDER_FONT_NAME)
    private String ageGenderFontName;

    @SerializedName(AGE_GENDER_FONT_SIZE)
    private Integer ageGenderFontSize;

    @SerializedName(AGE_GENDER_FONT_STYLE)
    private String ageGenderFontStyle;

    /**
     * Creator id as a boxed Long, so an absent CreatedBy key yields null rather than 0.
     */
    @SerializedName(CREATED_BY)
    private Long createdBy;

    private Long id;

    /**
     * Both timestamps are kept as the raw strings received; nothing here parses or compares them,
     * so their format is whatever the sender supplied.
     */
    @SerializedName(DATE_CREATED)
    private String dateCreated;

    @SerializedName(DATE_MODIFIED)
    private String dateModified;

    /**
     * Date styling keys start with Date_, while the record's own timestamps use DateCreated and
     * DateModified, so the two sets of keys do not collide.
     */
    @SerializedName(DATE_FONT_NAME)
    private String dateFontName;

    @SerializedName(DATE_FONT_SIZE)
    private Integer dateFontSize;

    @SerializedName(DATE_FONT_STYLE)
    private String dateFontStyle;

    @SerializedName(DIAGNOSIS_FONT_NAME)
    private String diagnosisFontName;

    @SerializedName(DIAGNOSIS_FONT_SIZE)
    private Integer diagnosisFontSize;

    @SerializedName(DIAGNOSIS_FONT_STYLE)
    private String diagnosisFontStyle;

    /**
     * Doctor-name styling is independent of the Name_* group below, so the two can differ, for
     * example 14 for the doctor and 11 for the other name.
     */
    @SerializedName(DR_NAME_FONT_NAME)
    private String drNameFontName;

    @SerializedName(DR_NAME_FONT_SIZE)
    private Integer drNameFontSize;

    @SerializedName(DR_NAME_FONT_STYLE)
    private String drNameFontStyle;

    /**
     * Only the annotation value reaches the JSON, so the medDocketId spelling of the field can
     * change without affecting the MedDocketID_* keys on the wire.
     */
    @SerializedName(MEDDOCKET_ID_FONT_NAME)
    private String medDocketIdFontName;

    @SerializedName(MEDDOCKET_ID_FONT_SIZE)
    private Integer medDocketIdFontSize;

    @SerializedName(MEDDOCKET_ID_FONT_STYLE)
    private String medDocketIdFontStyle;

    /**
     * Changing a constant's text renames the key for both reading and writing, since one
     * annotation drives both directions.
     */
    @SerializedName(NAME_FONT_NAME)
    private String nameFontName;

    @SerializedName(NAME_FONT_SIZE)
    private Integer nameFontSize;

    @SerializedName(NAME_FONT_STYLE)
    private String nameFontStyle;

    @SerializedName(NOTE_FONT_NAME)
    private String noteFontName;

    /**
     * The field and its accessors are spelled noteFonSize, but Gson reads and writes it under
     * Note_FontSize because the annotation overrides the Java name.
     */
    @SerializedName(NOTE_FONT_SIZE)
    private Integer noteFonSize;

    @SerializedName(NOTE_FONT_STYLE)
    private String noteFontStyle;

    /**
     * These keys contain an underscore inside the element name, as in Patient_Address_FontSize,
     * and must match exactly for the values to load.
     */
    @SerializedName(PATIENT_ADDRESS_FONT_NAME)
    private String patientAddressFontName;

    @SerializedName(PATIENT_ADDRESS_FONT_SIZE)
    private Integer patientAddressFontSize;

    @SerializedName(PATIENT_ADDRESS_FONT_STYLE)
    private String patientAddressFontStyle;

    /**
     * Prescription body styling; the serial-number group below has its own fields, so changing
     * this size leaves that one unchanged.
     */
    @SerializedName(PRESCRIPTION_FONT_NAME)
    private String prescriptionFontName;

    @SerializedName(PRESCRIPTION_FONT_SIZE)
    private Integer prescriptionFontSize;

    @SerializedName(PRESCRIPTION_FONT_STYLE)
    private String prescriptionFontStyle;

    /**
     * A boxed Integer, unlike the Long ids in this class, so a JSON value above 2147483647 cannot
     * fit and causes Gson to reject the payload.
     */
    @SerializedName(PRESCRIPTION_LETTER_HEAD_ID)
    private Integer prescriptionLetterHeadId;

    @SerializedName(PRESCRIPTION_LINE_SPACING)
    private String prescriptionLineSpacing;

    /**
     * Serial-number styling uses keys with two prefixes, as in Prescription_SerialNo_FontStyle,
     * and is independent of the prescription body group above.
     */
    @SerializedName(PRESCRIPTION_SERIAL_NO_FONT_NAME)
    private String prescriptionSerialNoFontName;

    @SerializedName(PRESCRIPTION_SERIAL_NO_FONT_SIZE)
    private Integer prescriptionSerialNoFontSize;

    @SerializedName(PRESCRIPTION_SERIAL_NO_FONT_STYLE)
    private String prescriptionSerialNoFontStyle;

    /**
     * Signature text bound to the Signature key; the signatureImg string further down is a
     * separate, unannotated field.
     */
    @SerializedName(SIGNATURE)
    private String signature;

    /**
     * Stored whatever Signature_IsDelete holds, since no code here links that flag to any other
     * field.
     */
    @SerializedName(SIGNATURE_FONT_NAME)
    private String signatureFontName;

    @SerializedName(SIGNATURE_FONT_SIZE)
    private Integer signatureFontSize;

    @SerializedName(SIGNATURE_FONT_STYLE)
    private String signatureFontStyle;

    /**
     * Primitive boolean: an absent Signature_IsDelete reads as false, and Gson writes it on every
     * serialization because it can never be null, whereas null boxed fields are omitted under
     * Gson's default settings.
     */
    @SerializedName(SIGNATURE_IS_DELETE)
    private boolean signatureDelete;

    /**
     * Template reference as a boxed Long, null when TemplateID is absent.
     */
    @SerializedName(TEMPLATE_ID)
    private Long templateId;

    /**
     * Like the other groups, this one accepts any style text without checking it against a fixed
     * set of values.
     */
    @SerializedName(WEIGHT_FONT_NAME)
    private String weightFontName;

    @SerializedName(WEIGHT_FONT_SIZE)
    private Integer weightFontSize;

    @SerializedName(WEIGHT_FONT_STYLE)
    private String weightFontStyle;

    /**
     * Not annotated, so Gson binds it under the name fresh; as a primitive it is false on any
     * instance built without that key.
     */
    private boolean fresh;

    @SerializedName(DOCTOR_REGISTRATION_NO_FONT_NAME)
    private String doctorRegNoFontName;

    @SerializedName(DOCTOR_REGISTRATION_NO_FONT_SIZE)
    private Integer doctorRegNoFontSize;

    @SerializedName(DOCTOR_REGISTRATION_NO_FONT_STYLE)
    private String doctorRegNoFontStyle;

    /**
     * Unannotated like id and fresh, so its JSON key is its field name under the default policy
     * rather than one of the constants above.
     */
    private String signatureImg;

    /**
     * Returns null until setId is called or an id key is read.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getAddnInfoFontName() {
        return addnInfoFontName;
    }

    public void setAddnInfoFontName(String addnInfoFontName) {
        this.addnInfoFontName = addnInfoFontName;
    }

    /**
     * May return null when the size was never set; assigning the result to an int unboxes it and
     * throws NullPointerException in that case.
     */
    public Integer getAddnInfoFontSize() {
        return addnInfoFontSize;
    }

    public void setAddnInfoFontSize(Integer addnInfoFontSize) {
        this.addnInfoFontSize = addnInfoFontSize;
    }

    public String getAddnInfoFontStyle() {
        return addnInfoFontStyle;
    }

    public void setAddnInfoFontStyle(String addnInfoFontStyle) {
        this.addnInfoFontStyle = addnInfoFontStyle;
    }

    public String getAgeGenderFontName() {
        return ageGenderFontName;
    }

    public void setAgeGenderFontName(String ageGenderFontName) {
        this.ageGenderFontName = ageGenderFontName;
    }

    public Integer getAgeGenderFontSize() {
        return ageGenderFontSize;
    }

    public void setAgeGenderFontSize(Integer ageGenderFontSize) {
        this.ageGenderFontSize = ageGenderFontSize;
    }

    public String getAgeGenderFontStyle() {
        return ageGenderFontStyle;
    }

    public void setAgeGenderFontStyle(String ageGenderFontStyle) {
        this.ageGenderFontStyle = ageGenderFontStyle;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    /**
     * Stores the text unchecked, so an empty or malformed date passes through to the JSON output.
     */
    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDateFontName() {
        return dateFontName;
    }

    public void setDateFontName(String dateFontName) {
        this.dateFontName = dateFontName;
    }

    public Integer getDateFontSize() {
        return dateFontSize;
    }

    public void setDateFontSize(Integer dateFontSize) {
        this.dateFontSize = dateFontSize;
    }

    public String getDateFontStyle() {
        return dateFontStyle;
    }

    public void setDateFontStyle(String dateFontStyle) {
        this.dateFontStyle = dateFontStyle;
    }

    public String getDiagnosisFontName() {
        return diagnosisFontName;
    }

    public void setDiagnosisFontName(String diagnosisFontName) {
        this.diagnosisFontName = diagnosisFontName;
    }

    public Integer getDiagnosisFontSize() {
        return diagnosisFontSize;
    }

    public void setDiagnosisFontSize(Integer diagnosisFontSize) {
        this.diagnosisFontSize = diagnosisFontSize;
    }

    public String getDiagnosisFontStyle() {
        return diagnosisFontStyle;
    }

    public void setDiagnosisFontStyle(String diagnosisFontStyle) {
        this.diagnosisFontStyle = diagnosisFontStyle;
    }

    public String getDrNameFontName() {
        return drNameFontName;
    }

    public void setDrNameFontName(String drNameFontName) {
        this.drNameFontName = drNameFontName;
    }

    public Integer getDrNameFontSize() {
        return drNameFontSize;
    }

    public void setDrNameFontSize(Integer drNameFontSize) {
        this.drNameFontSize = drNameFontSize;
    }

    public String getDrNameFontStyle() {
        return drNameFontStyle;
    }

    public void setDrNameFontStyle(String drNameFontStyle) {
        this.drNameFontStyle = drNameFontStyle;
    }

    public String getMedDocketIdFontName() {
        return medDocketIdFontName;
    }

    public void setMedDocketIdFontName(String medDocketIdFontName) {
        this.medDocketIdFontName = medDocketIdFontName;
    }

    public Integer getMedDocketIdFontSize() {
        return medDocketIdFontSize;
    }

    public void setMedDocketIdFontSize(Integer medDocketIdFontSize) {
        this.medDocketIdFontSize = medDocketIdFontSize;
    }

    public String getMedDocketIdFontStyle() {
        return medDocketIdFontStyle;
    }

    public void setMedDocketIdFontStyle(String medDocketIdFontStyle) {
        this.medDocketIdFontStyle = medDocketIdFontStyle;
    }

    public String getNameFontName() {
        return nameFontName;
    }

    public void setNameFontName(String nameFontName) {
        this.nameFontName = nameFontName;
    }

    public Integer getNameFontSize() {
        return nameFontSize;
    }

    public void setNameFontSize(Integer nameFontSize) {
        this.nameFontSize = nameFontSize;
    }

    public String getNameFontStyle() {
        return nameFontStyle;
    }

    public void setNameFontStyle(String nameFontStyle) {
        this.nameFontStyle = nameFontStyle;
    }

    public String getNoteFontName() {
        return noteFontName;
    }

    public void setNoteFontName(String noteFontName) {
        this.noteFontName = noteFontName;
    }

    public Integer getNoteFonSize() {
        return noteFonSize;
    }

    public void setNoteFonSize(Integer noteFonSize) {
        this.noteFonSize = noteFonSize;
    }

    public String getNoteFontStyle() {
        return noteFontStyle;
    }

    public void setNoteFontStyle(String noteFontStyle) {
        this.noteFontStyle = noteFontStyle;
    }

    public String getPatientAddressFontName() {
        return patientAddressFontName;
    }

    public void setPatientAddressFontName(String patientAddressFontName) {
        this.patientAddressFontName = patientAddressFontName;
    }

    public Integer getPatientAddressFontSize() {
        return patientAddressFontSize;
    }

    public void setPatientAddressFontSize(Integer patientAddressFontSize) {
        this.patientAddressFontSize = patientAddressFontSize;
    }

    public String getPatientAddressFontStyle() {
        return patientAddressFontStyle;
    }

    public void setPatientAddressFontStyle(String patientAddressFontStyle) {
        this.patientAddressFontStyle = patientAddressFontStyle;
    }

    public String getPrescriptionFontName() {
        return prescriptionFontName;
    }

    public void setPrescriptionFontName(String prescriptionFontName) {
        this.prescriptionFontName = prescriptionFontName;
    }

    public Integer getPrescriptionFontSize() {
        return prescriptionFontSize;
    }

    public void setPrescriptionFontSize(Integer prescriptionFontSize) {
        this.prescriptionFontSize = prescriptionFontSize;
    }

    public String getPrescriptionFontStyle() {
        return prescriptionFontStyle;
    }

    public void setPrescriptionFontStyle(String prescriptionFontStyle) {
        this.prescriptionFontStyle = prescriptionFontStyle;
    }

    public Integer getPrescriptionLetterHeadId() {
        return prescriptionLetterHeadId;
    }

    public void setPrescriptionLetterHeadId(Integer prescriptionLetterHeadId) {
        this.prescriptionLetterHeadId = prescriptionLetterHeadId;
    }

    /**
     * Returns the spacing text unparsed; a caller needing a number must convert it and handle null
     * or non-numeric text.
     */
    public String getPrescriptionLineSpacing() {
        return prescriptionLineSpacing;
    }

    public void setPrescriptionLineSpacing(String prescriptionLineSpacing) {
        this.prescriptionLineSpacing = prescriptionLineSpacing;
    }

    public String getPrescriptionSerialNoFontName() {
        return prescriptionSerialNoFontName;
    }

    public void setPrescriptionSerialNoFontName(String prescriptionSerialNoFontName) {
        this.prescriptionSerialNoFontName = prescriptionSerialNoFontName;
    }

    public Integer getPrescriptionSerialNoFontSize() {
        return prescriptionSerialNoFontSize;
    }

    public void setPrescriptionSerialNoFontSize(Integer prescriptionSerialNoFontSize) {
        this.prescriptionSerialNoFontSize = prescriptionSerialNoFontSize;
    }

    public String getPrescriptionSerialNoFontStyle() {
        return prescriptionSerialNoFontStyle;
    }

    public void setPrescriptionSerialNoFontStyle(String prescriptionSerialNoFontStyle) {
        this.prescriptionSerialNoFontStyle = prescriptionSerialNoFontStyle;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignatureImg() {
        return signatureImg;
    }

    /**
     * Stores the string as given; nothing here checks its size or encoding.
     */
    public void setSignatureImg(String signatureImg) {
        this.signatureImg = signatureImg;
    }

    public String getSignatureFontName() {
        return signatureFontName;
    }

    public void setSignatureFontName(String signatureFontName) {
        this.signatureFontName = signatureFontName;
    }

    public Integer getSignatureFontSize() {
        return signatureFontSize;
    }

    public void setSignatureFontSize(Integer signatureFontSize) {
        this.signatureFontSize = signatureFontSize;
    }

    public String getSignatureFontStyle() {
        return signatureFontStyle;
    }

    public void setSignatureFontStyle(String signatureFontStyle) {
        this.signatureFontStyle = signatureFontStyle;
    }

    /**
     * The is-prefix follows JavaBeans naming for a primitive boolean; the value is
     * Signature_IsDelete as read, or false by default.
     */
    public boolean isSignatureDelete() {
        return signatureDelete;
    }

    public void setSignatureDelete(boolean signatureDelete) {
        this.signatureDelete = signatureDelete;
    }

    public Long getTemplateId() {
        return templateId;
    }

    /**
     * Accepts null, which clears the reference; Gson then omits TemplateID when writing under
     * default settings.
     */
    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getWeightFontName() {
        return weightFontName;
    }

    public void setWeightFontName(String weightFontName) {
        this.weightFontName = weightFontName;
    }

    public Integer getWeightFontSize() {
        return weightFontSize;
    }

    public void setWeightFontSize(Integer weightFontSize) {
        this.weightFontSize = weightFontSize;
    }

    public String getWeightFontStyle() {
        return weightFontStyle;
    }

    public void setWeightFontStyle(String weightFontStyle) {
        this.weightFontStyle = weightFontStyle;
    }

    public String getDoctorRegNoFontName() {
        return doctorRegNoFontName;
    }

    public void setDoctorRegNoFontName(String doctorRegNoFontName) {
        this.doctorRegNoFontName = doctorRegNoFontName;
    }

    public Integer getDoctorRegNoFontSize() {
        return doctorRegNoFontSize;
    }

    public void setDoctorRegNoFontSize(Integer doctorRegNoFontSize) {
        this.doctorRegNoFontSize = doctorRegNoFontSize;
    }

    public String getDoctorRegNoFontStyle() {
        return doctorRegNoFontStyle;
    }

    public void setDoctorRegNoFontStyle(String doctorRegNoFontStyle) {
        this.doctorRegNoFontStyle = doctorRegNoFontStyle;
    }

    /**
     * Returns false unless setFresh(true) was called or a fresh key with value true was read.
     */
    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }
}
