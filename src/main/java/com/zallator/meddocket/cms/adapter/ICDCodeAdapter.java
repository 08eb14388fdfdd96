/*
 * Shows ICD code entries as "code-description" text for both the closed view and the drop-down
 * list of a spinner-style widget. getView and getDropDownView share the same recycle-or-inflate
 * steps and populateList formatting. setICDData can replace the list that count and item lookups
 * read after construction.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.ICDCodeData;

import java.util.List;

public class ICDCodeAdapter extends ArrayAdapter<ICDCodeData>{

	private int resource;
    private Context context;
	private LayoutInflater inflater;
	private List<ICDCodeData> icdCodeList;
 
    public ICDCodeAdapter(Context context, int resource, int textViewResourceId, List<ICDCodeData> objects) {
		 
		super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        icdCodeList = objects;
        inflater = (LayoutInflater) 
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	/**
	 * Replaces the list behind getCount and getItem; the superclass keeps the list from the
	 * constructor and nothing is notified here, so shown rows change only after the adapter is
	 * refreshed.
	 */
	public void setICDData(List<ICDCodeData> icdCodeList){
		this.icdCodeList = null;
		this.icdCodeList = icdCodeList; 
	}	
	
	@Override
	public int getCount() {
		return icdCodeList.size();
	}
	
	@Override
	public ICDCodeData getItem(int i) {
		return icdCodeList.get(i);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.diagDesc = (TextView) row.findViewById(R.id.txtName);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        populateList(position, holder);
		return row;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.diagDesc = (TextView) row.findViewById(R.id.txtName);
            
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        populateList(position, holder);
		return row;
	}
	
	private void populateList(int position, ViewHolder holder) {
		ICDCodeData tempHolder = getItem(position);
		// Both parts are trimmed and joined by a hyphen, e.g. code " K12 " and description "Short
		// text " give "K12-Short text"; a null code or description makes trim throw, so both must
		// be set.
		holder.diagDesc.setText(tempHolder.getIcdCode().trim() + "-" + tempHolder.getShortDescription().trim());
	}	
	
	private static class ViewHolder {
        /**
         * Both getView and getDropDownView fill this one field, bound to the txtName view.
         */
        private TextView diagDesc;
    }
}
