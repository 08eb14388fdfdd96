/*
 * Shows each AssignedTagData entry as one row holding its tag name. Rows are recycled when
 * possible; a new row is inflated from the constructor's layout resource and its TextView is
 * cached in a ViewHolder so refills only call setText.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.AssignedTagData;

import java.util.List;

public class AssignedTagAdapter extends ArrayAdapter<AssignedTagData>{

	private int resource;
    private Context context;
	private LayoutInflater inflater;
	private List<AssignedTagData> tagList;
 
    public AssignedTagAdapter(Context context, int resource, int textViewResourceId, List<AssignedTagData> objects) {
		 
		super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        tagList = objects;
        inflater = (LayoutInflater) 
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	
	@Override
	public AssignedTagData getItem(int i) {
		return tagList.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so item ids carry no identity.
		return 0;
	}

	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        View row = convertView;
        // A new row is inflated without attaching it to parent, since the hosting list adds rows
        // itself; the layout needs a TextView with id txtName.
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
		// Position must be within the list, or the underlying List.get throws.
		AssignedTagData tempHolder = getItem(position);
		holder.name.setText(tempHolder.getTagName());
	}	
	
	private static class ViewHolder {
        private TextView name;
    }
}
