/*
 * Supplies ReferralData entries to a list or selection widget, showing each entry's doctor name in
 * the txtName view of one layout resource. getView inflates or reuses a row, taking the cached
 * holder from the tag, and populateList sets the name.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.ReferralData;

import java.util.List;

public class ReferralAdapter extends ArrayAdapter<ReferralData> {

    private Context context;
    private int resource;
    private LayoutInflater inflater;
    private List<ReferralData> referralList;

    /**
     * The text view id goes only to the superclass. getView binds R.id.txtName itself.
     */
    public ReferralAdapter(Context context, int resource, int textViewResourceId, List<ReferralData> ddmList) {
        super(context, resource, textViewResourceId, ddmList);
        this.context = context;
        this.resource = resource;
        this.referralList = ddmList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ReferralData getItem(int position) {
        return referralList.get(position);
    }

    @Override
    public int getCount() {
        return referralList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports id 0.
        return 0;
    }

    /**
     * No drop-down view is overridden here, so drop-down rows use the superclass's own view
     * handling.
     */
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


    private static class ViewHolder {

        private TextView name;
    }

    /**
     * Sets only the doctor-name text, which replaces whatever a recycled row showed.
     */
    private void populateList(int position, ViewHolder holder) {
        ReferralData data = getItem(position);
        holder.name.setText(data.getDoctorName());
    }
}
