/*
 * Shows a wait list of appointments, one row per entry with the patient's full name and contact
 * number. getView inflates or recycles the row and keeps both text views in a holder stored as the
 * tag. populateList fills them from the entry at that position. setUpdatedWaitList replaces the
 * list that getCount and getItem read.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.AppointmentData;

import java.util.List;

public class PatientWaitListAdapter extends ArrayAdapter<AppointmentData>
{
    private Context context;

    private int resource;

    private List<AppointmentData> appointmentList;

    private LayoutInflater inflater;

    public PatientWaitListAdapter(Context context, int resource,
            List<AppointmentData> objects)
    {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.appointmentList = objects;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setUpdatedWaitList(List<AppointmentData> appointmentList)
    {
        // Swaps the field only; nothing here notifies the list view of the change.
        this.appointmentList = null;
        this.appointmentList = appointmentList;
    }

    @Override
    public AppointmentData getItem(int position)
    {
        return appointmentList.get(position);
    }

    @Override
    public int getCount()
    {
        return appointmentList.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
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
            // The row layout must contain both txtName and txtCont, otherwise findViewById leaves
            // a null reference that populateList dereferences.
            holder.txtCont = (TextView) convertView.findViewById(R.id.txtCont);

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
        AppointmentData appointment = getItem(position);

        // A null appointment binds nothing, leaving the recycled row's earlier text.
        if (appointment != null)
        {
            // The name is first name, a space and last name; a null part appears as the text null.
            holder.name.setText(appointment.getfName() + " "
                    + appointment.getlName());
            holder.txtCont.setText(appointment.getContactNo());
        }
    }

    private static class ViewHolder
    {
        private TextView name;

        private TextView txtCont;
    }
}
