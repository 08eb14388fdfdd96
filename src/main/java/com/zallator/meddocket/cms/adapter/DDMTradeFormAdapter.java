/*
 * Shows DDMMasterData entries as rows that combine the trade name and the form. getView reuses a
 * row when one is offered or inflates a new one, caching its TextView in a ViewHolder, and
 * populateList builds the combined text for the requested position.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.DDMMasterData;

import java.util.List;

public class DDMTradeFormAdapter extends ArrayAdapter<DDMMasterData>{
	
	private int resource;
    private Context context;
	private LayoutInflater inflater;
	private List<DDMMasterData> ddmList;
 
    public DDMTradeFormAdapter(Context context, int resource, int textViewResourceId, List<DDMMasterData> objects) {
		 
		super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        ddmList = objects;
        inflater = (LayoutInflater) 
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	
	@Override
	public int getCount() {
		return ddmList.size();
	}
	
	@Override
	public DDMMasterData getItem(int i) {
		return ddmList.get(i);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        View row = convertView;
        // Only a fresh row needs inflating and findViewById; the holder set as its tag serves
        // every later reuse.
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
		DDMMasterData tempHolder = getItem(position);
		// Joins the two values with a single space, e.g. trade name "Abc" and form "Syrup" give
		// "Abc Syrup"; string concatenation turns a null form into the text "null", giving "Abc
		// null".
		holder.name.setText(tempHolder.getTradeName() +" "+ tempHolder.getForm());
	}	

	@Override
	public long getItemId(int position) {
		// Ids are 0 for all positions.
		return 0;
	}
	
	private static class ViewHolder {
        private TextView name;
    }
}
