/*
 * Holds one permission entry, tied to a subsection and a user type, that Gson reads from and
 * writes to JSON through the keys in the private constants. The add and view rights are Strings.
 * The default, delete, modify, print and search rights are primitive booleans, so missing boolean
 * keys become false and missing string keys become null. Getters and setters only read and replace
 * fields, and getId and setId fulfil Model.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

public class PageAccessRightData implements WsModel, Model {

    private static final String ADD_RIGHTS = "AddRights";
    private static final String DEFAULT_ADD_RIGHTS = "DefaultAddRights";
    private static final String DEFAULT_VIEW_RIGHTS = "DefaultViewRights";
    private static final String DELETE_RIGHTS = "DeleteRights";
    private static final String MODIFY_RIGHTS = "ModifyRights";
    private static final String SUB_SECTION = "Subsection";
    private static final String USER_TYPE_ID = "UserTypeID";
    private static final String VIEW_RIGHTS = "ViewRights";
    private static final String PRINT_RIGHTS = "PrintRights";
    private static final String SEARCH_RIGHTS = "SearchRights";

    private Long id;

    /**
     * A String while DefaultAddRights is a boolean, so a JSON true here arrives as the text "true"
     * rather than a flag; compare it as text when reading.
     */
    @SerializedName(ADD_RIGHTS)
    private String addRights;

    /**
     * Primitive, so an absent DefaultAddRights key reads as false rather than null.
     */
    @SerializedName(DEFAULT_ADD_RIGHTS)
    private boolean defaultAddRights;

    @SerializedName(DEFAULT_VIEW_RIGHTS)
    private boolean defaultViewRights;

    @SerializedName(DELETE_RIGHTS)
    private boolean deleteRights;

    @SerializedName(MODIFY_RIGHTS)
    private boolean modifyRights;

    @SerializedName(SUB_SECTION)
    private String subSection;

    /**
     * Boxed Long, null when UserTypeID is absent.
     */
    @SerializedName(USER_TYPE_ID)
    private Long userTypeId;

    /**
     * Like addRights, held as text, so its values are compared as strings, not booleans.
     */
    @SerializedName(VIEW_RIGHTS)
    private String viewRights;

    @SerializedName(PRINT_RIGHTS)
    private boolean printRights;

    @SerializedName(SEARCH_RIGHTS)
    private boolean searchRights;

    /**
     * Not annotated, so Gson binds it under its field name; false on any instance built without
     * that key.
     */
    private boolean fresh;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getAddRights() {
        return addRights;
    }

    public void setAddRights(String addRights) {
        this.addRights = addRights;
    }

    public boolean isDefaultAddRights() {
        return defaultAddRights;
    }

    public void setDefaultAddRights(boolean defaultAddRights) {
        this.defaultAddRights = defaultAddRights;
    }

    public boolean isDefaultViewRights() {
        return defaultViewRights;
    }

    public void setDefaultViewRights(boolean defaultViewRights) {
        this.defaultViewRights = defaultViewRights;
    }

    public boolean isDeleteRights() {
        return deleteRights;
    }

    public void setDeleteRights(boolean deleteRights) {
        this.deleteRights = deleteRights;
    }

    public boolean isModifyRights() {
        return modifyRights;
    }

    public void setModifyRights(boolean modifyRights) {
        this.modifyRights = modifyRights;
    }

    public String getSubSection() {
        return subSection;
    }

    public void setSubSection(String subSection) {
        this.subSection = subSection;
    }

    public Long getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(Long userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getViewRights() {
        return viewRights;
    }

    public void setViewRights(String viewRights) {
        this.viewRights = viewRights;
    }

    public boolean isPrintRights() {
        return printRights;
    }

    public void setPrintRights(boolean printRights) {
        this.printRights = printRights;
    }

    public boolean isSearchRights() {
        return searchRights;
    }

    public void setSearchRights(boolean searchRights) {
        this.searchRights = searchRights;
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }
}
