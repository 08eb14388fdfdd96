/*
 * Lists assessment-plan records as rows, each showing the record's date and a PDF icon. getView
 * inflates or reuses a row, with its holder kept in the tag, and populateList fills it. Dates
 * stored in the "yyyy-MM-dd HH:mm:ss.SSS" pattern are reformatted to "dd-MM-yyyy". A date that
 * does not match that pattern is shown as stored, and the icon appears only when the record has a
 * non-empty PDF path.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PrescriptionListAdapter extends ArrayAdapter<PhyAssesmentPlanData> {
    /**
     * originalDF parses the stored date text, and targetDF formats the parsed date for display.
     */
    private SimpleDateFormat originalDF, targetDF;
    private Context context;
    private int resource;
    private LayoutInflater inflater;
    private List<PhyAssesmentPlanData> prescList;

    public PrescriptionListAdapter(Context context, int resource, List<PhyAssesmentPlanData> prescList) {
        super(context, resource, prescList);
        this.context = context;
        this.resource = resource;
        this.prescList = prescList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        targetDF = new SimpleDateFormat("dd-MM-yyyy");
    }

    @Override
    public int getCount() {
        return prescList.size();
    }

    @Override
    public PhyAssesmentPlanData getItem(int position) {
        return prescList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            // The date text is written into the view whose id is lblAssesmentDate.
            holder.assesmentDate = (TextView) convertView.findViewById(R.id.lblAssesmentDate);
            holder.imgPdf = (ImageView) convertView.findViewById(R.id.imgPdf);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        populateList(position, holder);

        return convertView;
    }

    private void populateList(int position, ViewHolder holder) {
        PhyAssesmentPlanData data = getItem(position);
        // A null entry returns before any view is touched, so the row keeps the text and icon
        // state it already had.
        if (data == null) return;

        if (!TextUtils.isEmpty(data.getAssesmentDate())) {
            Date date = null;
            try {
                date = originalDF.parse(data.getAssesmentDate());
                String strDate = targetDF.format(date);
                holder.assesmentDate.setText(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
                // Text that fails to parse is shown exactly as stored.
                holder.assesmentDate.setText(data.getAssesmentDate());
            }
        } else {
            // A null or empty date is still written, which clears the text a recycled row held
            // before.
            holder.assesmentDate.setText(data.getAssesmentDate());
        }

        // Both branches set the icon's visibility, so a recycled row cannot keep the icon state of
        // its previous record.
        if (TextUtils.isEmpty(data.getPdfPath())) {
            holder.imgPdf.setVisibility(View.GONE);
        } else {
            holder.imgPdf.setVisibility(View.VISIBLE);
        }
    }

    private static class ViewHolder {
        private TextView assesmentDate;
        private ImageView imgPdf;
    }
}
