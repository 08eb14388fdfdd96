/*
 * Holds a set of last-visit summaries read from JSON: a list under the key Data and a separate
 * count under TotalCount.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LastVisitSummary extends Base implements WsModel{

    /**
     * A boxed Integer, so it is null when TotalCount is missing. It is read independently of the
     * list, and nothing here ties it to the list's size.
     */
    @SerializedName(TOTAL_COUNT)
    private Integer totalCount;

    @SerializedName(DATA)
    private List<LastVisitSummaryData> lastVisitSummary;

    public LastVisitSummary() {
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public List<LastVisitSummaryData> getLastVisitSummary() {
        return lastVisitSummary;
    }

    public void setLastVisitSummary(List<LastVisitSummaryData> lastVisitSummary) {
        this.lastVisitSummary = lastVisitSummary;
    }

    private static final String TOTAL_COUNT = "TotalCount";
    private static final String DATA = "Data";
}
