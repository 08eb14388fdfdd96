/*
 * Wraps a list of GroupRelationData entries that Gson binds to the key DoctorGroupRelMaster. The
 * getter returns the stored list itself, and the field stays null if the key is missing.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupRelation extends Base implements WsModel{

    @SerializedName(DOCTOR_GROUP_REL_MASTER)
    private List<GroupRelationData> groupRelationList;

    public GroupRelation() {
    }

    public List<GroupRelationData> getGroupRelationList() {
        return groupRelationList;
    }

    public void setGroupRelationList(List<GroupRelationData> groupRelationList) {
        this.groupRelationList = groupRelationList;
    }

    private static final String DOCTOR_GROUP_REL_MASTER = "DoctorGroupRelMaster";


}
