/*
 * Holds one letterhead record as Gson reads it from or writes it to JSON: who created it and for
 * which clinic, timestamps, header and footer text and images, layout, page size, margins and the
 * list of assignment entries. Each JSON key is fixed by a private String constant passed to
 * @SerializedName, so Java field names can differ from the wire names. All state sits in plain
 * fields behind getter and setter pairs, with no validation, defaults or derived values, so
 * whatever the JSON carried is what callers see.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LetterHeadData extends Base implements WsModel, Model {

    private static final String ID = "ID";

    /**
     * The values of these constants are the exact JSON keys, matched case-sensitively. They must
     * stay compile-time constants because annotation arguments accept only constant expressions,
     * and changing one renames the key for both parsing and serialization.
     */
    private static final String CLINIC_ID = "ClinicID";

    private static final String CREATED_BY = "CreatedBy";

    private static final String DATE_CREATED = "DateCreated";

    private static final String FOOTER_CENTER = "FooterCenter";

    private static final String FOOTER_LEFT = "FooterLeft";

    private static final String FOOTER_RIGHT = "FooterRight";

    private static final String HEADER_CENTER = "HeaderCenter";

    private static final String HEADER_LEFT = "HeaderLeft";

    private static final String HEADER_RIGHT = "HeaderRight";

    /**
     * "LayOut" keeps its capital O on the wire, so normalising the casing here would stop Gson
     * from filling layout.
     */
    private static final String LAYOUT = "LayOut";

    private static final String LETTER_HEAD_NAME = "LetterheadName";

    private static final String MODIFIED_DATE = "ModifiedDate";

    private static final String PAGE_SIZE = "PageSize";

    private static final String PRESC_LETTER_HEAD_ID = "PrescriptionLetterHeadId";

    /**
     * The image keys start with a lowercase letter, unlike the other keys, and must keep that
     * casing to match the payload.
     */
    private static final String FOOTER_IMG1 = "footerImg1";

    private static final String FOOTER_IMG2 = "footerImg2";

    private static final String FOOTER_IMG3 = "footerImg3";

    private static final String HEADERIMG1 = "headerImg1";

    private static final String HEADERIMG2 = "headerImg2";

    private static final String HEADERIMG3 = "headerImg3";

    private static final String ASSIGN_LETTER_HEAD_LIST = "AssignLetterheadList";

    private static final String TOP_MARGIN = "TopMargin";

    private static final String BOTTOM_MARGIN = "BottomMargin";

    private static final String RIGHT_MARGIN = "RightMargin";

    private static final String LEFT_MARGIN = "LeftMargin";


    private Long id;

    /**
     * Numbers use boxed types, so a key missing from the JSON leaves the field null rather than 0.
     * Unboxing a getter result without a null check then throws NullPointerException.
     */
    @SerializedName(CLINIC_ID)
    private Long clinicId;

    @SerializedName(CREATED_BY)
    private Long createdBy;

    /**
     * Timestamps are kept as the raw strings received, with no parsing or format check. Comparing
     * them compares text, not time.
     */
    @SerializedName(DATE_CREATED)
    private String dateCreated;

    @SerializedName(FOOTER_CENTER)
    private String footerCenter;

    @SerializedName(FOOTER_LEFT)
    private String footerLeft;

    @SerializedName(FOOTER_RIGHT)
    private String footerRight;

    @SerializedName(HEADER_CENTER)
    private String headerCenter;

    @SerializedName(HEADER_LEFT)
    private String headerLeft;

    @SerializedName(HEADER_RIGHT)
    private String headerRight;

    @SerializedName(LAYOUT)
    private String layout;

    @SerializedName(LETTER_HEAD_NAME)
    private String letterHeadName;

    @SerializedName(MODIFIED_DATE)
    private String modifiedDate;

    @SerializedName(PAGE_SIZE)
    private Integer pageSize;

    @SerializedName(PRESC_LETTER_HEAD_ID)
    private Long prescLetterHeadId;

    @SerializedName(FOOTER_IMG1)
    private String footerImg1;

    @SerializedName(FOOTER_IMG2)
    private String footerImg2;

    @SerializedName(FOOTER_IMG3)
    private String footerImg3;

    @SerializedName(HEADERIMG1)
    private String headerImg1;

    @SerializedName(HEADERIMG2)
    private String headerImg2;

    @SerializedName(HEADERIMG3)
    private String headerImg3;

    /**
     * The four margins are Float, and each is null whenever its key is absent, independently of
     * the others.
     */
    @SerializedName(TOP_MARGIN)
    private Float topMargin;

    @SerializedName(BOTTOM_MARGIN)
    private Float bottomMargin;

    @SerializedName(RIGHT_MARGIN)
    private Float rightMargin;

    @SerializedName(LEFT_MARGIN)
    private Float leftMargin;

    /**
     * Stays null when the key is absent. An empty JSON array yields an empty list instead, so
     * callers must handle both cases.
     */
    @SerializedName(ASSIGN_LETTER_HEAD_LIST)
    private List<AssignToData> assignToData;

    /**
     * footerImg and headerImg have no annotation. They are separate from the numbered image
     * fields, and nothing here copies values between them.
     */
    private String footerImg;

    private String headerImg;

    /**
     * A primitive boolean, so it reads false until set, including when the JSON has no matching
     * key.
     */
    private boolean fresh;

    /**
     * Gson can create instances through this no-argument constructor. Every field then starts at
     * its Java default: null for objects and false for fresh.
     */
    public LetterHeadData() {
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getClinicId() {
        return clinicId;
    }

    public void setClinicId(Long clinicId) {
        this.clinicId = clinicId;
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

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getFooterCenter() {
        return footerCenter;
    }

    public void setFooterCenter(String footerCenter) {
        this.footerCenter = footerCenter;
    }

    public String getFooterLeft() {
        return footerLeft;
    }

    public void setFooterLeft(String footerLeft) {
        this.footerLeft = footerLeft;
    }

    public String getFooterRight() {
        return footerRight;
    }

    public void setFooterRight(String footerRight) {
        this.footerRight = footerRight;
    }

    public String getHeaderCenter() {
        return headerCenter;
    }

    public void setHeaderCenter(String headerCenter) {
        this.headerCenter = headerCenter;
    }

    public String getHeaderLeft() {
        return headerLeft;
    }

    public void setHeaderLeft(String headerLeft) {
        this.headerLeft = headerLeft;
    }

    public String getHeaderRight() {
        return headerRight;
    }

    public void setHeaderRight(String headerRight) {
        this.headerRight = headerRight;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getLetterHeadName() {
        return letterHeadName;
    }

    public void setLetterHeadName(String letterHeadName) {
        this.letterHeadName = letterHeadName;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * May return null when the page size was never set or received.
     */
    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Long getPrescLetterHeadId() {
        return prescLetterHeadId;
    }

    public void setPrescLetterHeadId(Long prescLetterHeadId) {
        this.prescLetterHeadId = prescLetterHeadId;
    }

    public String getFooterImg1() {
        return footerImg1;
    }

    public void setFooterImg1(String footerImg1) {
        this.footerImg1 = footerImg1;
    }

    public String getFooterImg2() {
        return footerImg2;
    }

    public void setFooterImg2(String footerImg2) {
        this.footerImg2 = footerImg2;
    }

    public String getFooterImg3() {
        return footerImg3;
    }

    public void setFooterImg3(String footerImg3) {
        this.footerImg3 = footerImg3;
    }

    public String getHeaderImg1() {
        return headerImg1;
    }

    public void setHeaderImg1(String headerImg1) {
        this.headerImg1 = headerImg1;
    }

    public String getHeaderImg2() {
        return headerImg2;
    }

    public void setHeaderImg2(String headerImg2) {
        this.headerImg2 = headerImg2;
    }

    public String getHeaderImg3() {
        return headerImg3;
    }

    public void setHeaderImg3(String headerImg3) {
        this.headerImg3 = headerImg3;
    }

    public String getFooterImg() {
        return footerImg;
    }

    public void setFooterImg(String footerImg) {
        this.footerImg = footerImg;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public Float getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(Float topMargin) {
        this.topMargin = topMargin;
    }

    public Float getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(Float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public Float getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(Float rightMargin) {
        this.rightMargin = rightMargin;
    }

    public Float getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(Float leftMargin) {
        this.leftMargin = leftMargin;
    }

    /**
     * The "is" prefix follows the JavaBeans convention for boolean getters.
     */
    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this object's state.
     */
    public List<AssignToData> getAssignToData() {
        return assignToData;
    }

    /**
     * Keeps the given reference without copying it, so later changes to that list show through
     * this object.
     */
    public void setAssignToData(List<AssignToData> assignToData) {
        this.assignToData = assignToData;
    }
}
