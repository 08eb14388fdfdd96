/*
 * Supplies list or spinner rows that each show the location text of one DrLocationData entry.
 * getView reuses a recycled row when one is offered, or inflates the layout resource given to the
 * constructor, then passes the row's cached TextView to populateList, which fetches the entry
 * through getItem. Counts and items come from the list the constructor received.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.DrLocationData;

import java.util.List;

public class AppointmentLocationAdapter extends ArrayAdapter<DrLocationData>{

	private int resource;
    private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the same list reference that was handed to the superclass, so getCount and getItem
	 * read exactly the entries ArrayAdapter was given.
	 */
	private List<DrLocationData> locationList;
 
    public AppointmentLocationAdapter(Context context, int resource, int textViewResourceId, List<DrLocationData> objects) {
		 
		super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        locationList = objects;
        inflater = (LayoutInflater) 
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	
	@Override
	public DrLocationData getItem(int i) {
		return locationList.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids never distinguish one row from another.
		return 0;
	}

	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        View row = convertView;
        // With no recycled row, inflate with attachToRoot false because the list view attaches
        // rows itself; the layout must contain a TextView with id txtName or populateList fails on
        // a null view.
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
		DrLocationData tempHolder = getItem(position);
		holder.name.setText(tempHolder.getLocation());
	}	
	
	private static class ViewHolder {
        private TextView name;
    }
}
