/*
 * Turns a list of AssignToData entries into single-line rows that show each entry's doctor name.
 * getView recycles a row when it can, caches its TextView in a ViewHolder tag, and fills it
 * through populateList. setUserData can point the adapter at a different list after construction.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.AssignToData;

import java.util.List;

public class AssignToUsersAdapter extends ArrayAdapter<AssignToData>{

	private int resource;
    private Context context;
	private LayoutInflater inflater;
	private List<AssignToData> userList;
 
    public AssignToUsersAdapter(Context context, int resource, int textViewResourceId, List<AssignToData> objects) {
		 
		super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        userList = objects;
        inflater = (LayoutInflater) 
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	/**
	 * Swaps the list that getCount, getItem and getView read; the list held by the ArrayAdapter
	 * superclass is left as given, and no observer is notified here, so rows already on screen
	 * stay until the adapter is refreshed.
	 */
	public void setUserData(List<AssignToData> userList){
		this.userList = null;
		this.userList = userList; 
	}	
	
	@Override
	public AssignToData getItem(int i) {
		return userList.get(i);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        View row = convertView;
        // Inflating only when convertView is null means findViewById runs once per created row; a
        // recycled row brings its holder back through getTag.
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
		AssignToData tempHolder = getItem(position);
		holder.name.setText(tempHolder.getDoctorName());
	}	
	
	private static class ViewHolder {
        private TextView name;
    }
}
