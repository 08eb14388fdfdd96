/*
 * Renders each ConsultationFeesData entry as a row showing its consultation fee as text. getView
 * reuses or inflates a row, keeps its TextView in a ViewHolder tag, and populateList writes the
 * fee for the requested position, read from the list given to the constructor.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.ConsultationFeesData;

import java.util.List;

public class ConsultationFeesAdapter extends ArrayAdapter<ConsultationFeesData>{

	private int resource;
    private Context context;
	private LayoutInflater inflater;
	private List<ConsultationFeesData> consultationFees;
 
    public ConsultationFeesAdapter(Context context, int resource, int textViewResourceId, List<ConsultationFeesData> objects) {
		 
		super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        consultationFees = objects;
        inflater = (LayoutInflater) 
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public int getCount() {
		// An empty list yields 0, and the list view then requests no rows.
		return consultationFees.size();
	}
	
	@Override
	public ConsultationFeesData getItem(int i) {
		return consultationFees.get(i);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        View row = convertView;
        // No recycled row is available, so inflate one from the constructor's resource and tag it
        // with a holder for later reuse.
        if (row == null) {
            row = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.txtName);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        populateList(position, holder);
		return row;
	}
	
	private void populateList(int position, ViewHolder holder) {
		ConsultationFeesData tempHolder = getItem(position);
		// The fee is turned into a String before setText; if it were passed as an int, setText
		// would treat it as a string resource id instead of showing the number.
		holder.name.setText(String.valueOf(tempHolder.getConsultationFee()));
	}	
	
	private static class ViewHolder {
        private TextView name;
    }
}
