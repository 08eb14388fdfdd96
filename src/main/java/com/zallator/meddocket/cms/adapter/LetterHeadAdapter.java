/*
 * Adapts a list of letterhead records for an Android list or spinner, showing each record's
 * letterhead name in one text view of the given row layout. getView and getDropDownView both
 * inflate a row only when no recycled view is offered. They keep the looked-up text view in a
 * holder stored as the view's tag, then share populateList to fill it. Count and items come
 * straight from the list given to the constructor.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.LetterHeadData;

import java.util.List;

public class LetterHeadAdapter extends ArrayAdapter<LetterHeadData>
{
    private Context context;

    private int resource;

    private List<LetterHeadData> letterHeadData;

    /**
     * Fetched once from the context's system services and reused for every row that needs
     * inflating.
     */
    private LayoutInflater inflater;

    public LetterHeadAdapter(
            Context context, int resource, int textViewResourceId,
            List<LetterHeadData> objects)
    {
        super(context, resource, textViewResourceId, objects);

        this.context = context;
        this.resource = resource;
        this.letterHeadData = objects;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return letterHeadData.size();
    }

    @Override
    public LetterHeadData getItem(int position)
    {
        return letterHeadData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every position reports id 0, whatever its record.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflated with attachToRoot false so the parent adds the row itself; the layout must
            // contain a txtName view.
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.txtName);

            convertView.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder set when it was first inflated, so the
            // view lookup is not repeated.
            holder = (ViewHolder)convertView.getTag();
        }

        populateList(position, holder);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Drop-down rows use the same layout, holder and binding as the closed view.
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
        // Goes through getItem, so a position outside the list throws IndexOutOfBoundsException.
        LetterHeadData letterHead = getItem(position);

        holder.name.setText(letterHead.getLetterHeadName());
    }

    private static class ViewHolder
    {
        private TextView name;
    }
}
