/*
 * Supplies FormData entries to a selection widget, showing each entry's form name in the txtName
 * view of one layout resource. The collapsed view and each drop-down row are built the same way: a
 * row is inflated or reused with its holder taken from the tag, and populateList then sets the
 * name.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.FormData;

import java.util.List;

public class PrescriptionFormAdapter extends ArrayAdapter<FormData> {

    private Context context;
    private int resource;
    private LayoutInflater inflater;
    private List<FormData> ddmList;

    /**
     * The text view id is passed only to the superclass. The overridden view methods always bind
     * R.id.txtName instead.
     */
    public PrescriptionFormAdapter(Context context, int resource, int textViewResourceId, List<FormData> ddmList) {
        super(context, resource, textViewResourceId, ddmList);
        this.context = context;
        this.resource = resource;
        this.ddmList = ddmList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public FormData getItem(int position) {
        return ddmList.get(position);
    }

    @Override
    public int getCount() {
        return ddmList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        populateList(position, holder);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        populateList(position, holder);

        return convertView;
    }

    private static class ViewHolder {

        private TextView name;
    }

    /**
     * Sets only the name text, which always replaces whatever a recycled row showed before.
     */
    private void populateList(int position, ViewHolder holder) {
        FormData data = getItem(position);
        holder.name.setText(data.getForm());
    }
}
