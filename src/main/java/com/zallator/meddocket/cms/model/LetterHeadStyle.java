/*
 * Wraps a JSON payload whose "LetterheadStyleList" key holds style entries, which Gson binds into
 * the list. The getter returns that same list, or null when the key was absent.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LetterHeadStyle extends Base implements WsModel {

    private static final String LETTER_HEAD_STYLE_LIST = "LetterheadStyleList";

    @SerializedName(LETTER_HEAD_STYLE_LIST)
    private List<LetterHeadStyleData> letterHeadStyleList;

    public List<LetterHeadStyleData> getLetterHeadStyleList() {
        return letterHeadStyleList;
    }

    public void setLetterHeadStyleList(List<LetterHeadStyleData> letterHeadStyleList) {
        this.letterHeadStyleList = letterHeadStyleList;
    }
}
