/*
 * Shows patients in a list, one row per record with a formatted name, mobile number and last visit
 * date. getView inflates or recycles a row and its holder, then populateList fills it. Group
 * patients get a gradient background and a group name format, and others get a white background
 * and the plain format. The last visit date is converted through two date formats held by the
 * adapter and reused for every row. setPatientData swaps the list that getCount and getItem read.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.PatientData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientListAdapter extends ArrayAdapter<PatientData>
{
    private Context context;

    private int resource;

    private List<PatientData> patientList;

    private LayoutInflater inflater;

    /**
     * Parses stored dates written as year-month-day with 24-hour time and milliseconds; targetDF
     * then renders only day-month-year.
     */
    private SimpleDateFormat originalDF;

    private SimpleDateFormat targetDF;

    public PatientListAdapter(Context context, int resource,
            List<PatientData> objects)
    {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.patientList = objects;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        originalDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        targetDF = new SimpleDateFormat("dd-MM-yyyy");
    }

    public void setPatientData(List<PatientData> patientList)
    {
        // Only this field is replaced, and no change notification is sent from here.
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
        // All rows share id 0.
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
            holder.name = (TextView)convertView.findViewById(R.id.txtName);
            holder.contNumber = (TextView)convertView.findViewById(R.id.txtContNumber);
            holder.lastVisitDate = (TextView) convertView
                    .findViewById(R.id.txtLVDate);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        populateList(position, holder, convertView);

        return convertView;
    }

    private void populateList(int position, ViewHolder holder, View convertView)
    {
        PatientData patient = getItem(position);

        // A null entry binds nothing, so the row keeps whatever text and background it last had.
        if (patient != null)
        {
            // Only the exact, case-sensitive type Group takes this branch; every other type,
            // including other casing, is shown as an individual.
            if (patient.getPatientType().equals("Group"))
            {
                // Both branches set the background, because a recycled row may still carry the
                // other kind's background.
                convertView.setBackgroundResource(R.drawable.blue_gradient);

                // The string resource supplies the pattern, and first name and last name fill its
                // two format arguments in that order.
                holder.name.setText(String
                        .format(context
                                .getString(R.string.formated_patient_name_in_grp),
                                patient.getfName(), patient.getlName()));
            }
            else
            {
                convertView.setBackgroundColor(context.getResources()
                        .getColor(R.color.white));

                holder.name.setText(String.format(
                        context.getString(R.string.formated_patient_name),
                        patient.getfName(), patient.getlName()));
            }

            holder.contNumber.setText(patient.getMobileNo());

            // On a parse failure the stored date text is shown as it is.
            if (!TextUtils.isEmpty(patient.getLastVisitDate()))
            {
                try
                {
                    // On success the time part and milliseconds are dropped, leaving only day,
                    // month and year.
                    Date date = originalDF.parse(patient.getLastVisitDate());
                    holder.lastVisitDate.setText(targetDF.format(date));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    holder.lastVisitDate.setText(patient.getLastVisitDate());
                }
            }
            else
            {
                // Null or empty dates are set as they are, which clears any date left from a
                // recycled row.
                holder.lastVisitDate.setText(patient.getLastVisitDate());
            }
        }
    }

    private static class ViewHolder
    {
        private TextView name;

        private TextView contNumber;

        private TextView lastVisitDate;
    }
}
