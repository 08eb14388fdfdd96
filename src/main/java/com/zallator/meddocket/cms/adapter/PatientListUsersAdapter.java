/*
 * Lists assignable users, showing each name with its type marker rewritten to a shorter label.
 * getView recycles or inflates a row holding one text view and its holder. populateList then
 * chooses the rewrite from the record's type. setUserData replaces the list that getCount and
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
import com.zallator.meddocket.cms.model.AssignToData;

import java.util.List;

public class PatientListUsersAdapter extends ArrayAdapter<AssignToData>
{
    private Context context;

    private int resource;

    private List<AssignToData> userList;

    private LayoutInflater inflater;

    public PatientListUsersAdapter(Context context, int resource,
            int textViewResourceId, List<AssignToData> objects)
    {
        super(context, resource, textViewResourceId, objects);

        this.context = context;
        this.resource = resource;
        this.userList = objects;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setUserData(List<AssignToData> userList)
    {
        // Only the field is swapped; no change notification is sent from here.
        this.userList = null;
        this.userList = userList;
    }

    @Override
    public AssignToData getItem(int position)
    {
        return userList.get(position);
    }

    @Override
    public int getCount()
    {
        return userList.size();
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
        AssignToData user = getItem(position);

        if (user != null)
        {
            // Types match exactly and case-sensitively, and each of Group, Doctor and Diagnostic
            // rewrites only its own marker, so a Doctor name containing (G) keeps it.
            if (user.getType().equals("Group"))
            {
                // replace swaps every occurrence, so X (G) becomes X (Grp.); a name without the
                // marker is shown unchanged.
                holder.name.setText(user.getDoctorName().replace("(G)",
                        "(Grp.)"));
            }
            else if (user.getType().equals("Doctor"))
            {
                holder.name.setText(user.getDoctorName().replace("(I)",
                        "(Dr.)"));
            }
            else if (user.getType().equals("Diagnostic"))
            {
                holder.name.setText(user.getDoctorName().replace("(Diagn)",
                        "(Diag.)"));
            }
            else
            {
                // Unknown types show the name exactly as stored.
                holder.name.setText(user.getDoctorName());
            }
        }
    }

    private static class ViewHolder
    {
        private TextView name;
    }
}
