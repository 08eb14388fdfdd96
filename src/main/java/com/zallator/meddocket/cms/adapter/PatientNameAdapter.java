/*
 * Shows patients by full name alone in a row with one text view, for lists or spinners built with
 * a text view resource id. getView reuses or inflates the row with its holder. populateList writes
 * the first name, a space and the last name. setPatientData swaps the list that getCount and
 * getItem read.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.PatientData;

import java.util.List;

public class PatientNameAdapter extends ArrayAdapter<PatientData>
{
    private Context context;

    private int resource;

    private List<PatientData> patientList;

    private LayoutInflater inflater;

    public PatientNameAdapter(Context context, int resource,
            int textViewResourceId, List<PatientData> objects)
    {
        super(context, resource, textViewResourceId, objects);

        this.context = context;
        this.resource = resource;
        this.patientList = objects;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPatientData(List<PatientData> patientList)
    {
        // Only the field is replaced, and no change notification is sent here.
        this.patientList = null;
        this.patientList = patientList;
    }

    @Override
    public PatientData getItem(int position)
    {
        return patientList.get(position);
    }

    @Override
    public int getCount()
    {
        return patientList.size();
    }

    @Override
    public long getItemId(int position)
    {
        // All positions share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txtName);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        populateList(position, holder);

        return convertView;
    }

    private void populateList(int position, ViewHolder holder)
    {
        PatientData patient = getItem(position);

        // A null record binds nothing, so the row keeps its previous text.
        if (patient != null)
        {
            // Plain concatenation prints a null part as the text null, so a missing last name
            // shows the first name followed by null.
            holder.name.setText(patient.getfName() + " " + patient.getlName());
        }
    }

    private static class ViewHolder
    {
        private TextView name;
    }
}
