/*
 * Adds no behaviour to AutoCompleteTextView; only the constructor that layout inflation calls is
 * declared, so the view can be declared in XML but not built in code from a Context alone.
 */
package com.zallator.meddocket.cms.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView used by the prescription and appointment forms. No font asset ships with
 * the app, so it keeps the default typeface.
 */
public class FontedAutoCompleteTextView extends AutoCompleteTextView {

	public FontedAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
