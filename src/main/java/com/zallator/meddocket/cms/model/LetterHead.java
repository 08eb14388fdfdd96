/*
 * Wraps the list of LetterHeadData entries that Gson binds to the key LetterheadList. The key uses
 * a lower-case h, unlike the Java field letterHeadList, and the list is returned as stored.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LetterHead extends Base implements WsModel {

    @SerializedName(LETTER_HEAD_LIST)
    private List<LetterHeadData> letterHeadList;

    public LetterHead() {
    }

    public List<LetterHeadData> getLetterHeadList() {
        return letterHeadList;
    }

    public void setLetterHeadList(List<LetterHeadData> letterHeadList) {
        this.letterHeadList = letterHeadList;
    }

    private static final String LETTER_HEAD_LIST = "LetterheadList";

}
