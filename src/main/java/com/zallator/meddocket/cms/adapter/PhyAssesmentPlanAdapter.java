/*
 * Binds a list of assessment-plan records to list rows inflated from one layout resource, reusing
 * rows through a holder kept in each row's tag. getView inflates or reuses a row, and populateList
 * then fills it from the record at that position. Each label and value pair is shown only when its
 * text is non-empty, while the procedure, notes-to-FD and referral pairs are always hidden. Dates
 * stored in the "yyyy-MM-dd HH:mm:ss.SSS" pattern are shown as "dd-MM-yyyy", and text that does
 * not match is shown as stored.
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

public class PhyAssesmentPlanAdapter extends ArrayAdapter<PhyAssesmentPlanData> {

    private Context context;
    private int resource;
    private LayoutInflater inflater;
    /**
     * The same list handed to the superclass, so getCount and getItem read whatever it holds at
     * draw time.
     */
    private List<PhyAssesmentPlanData> currentVisitSummaryData;
    /**
     * Parses the stored date pattern, and sdf formats the parsed result for display.
     */
    private SimpleDateFormat modifiedDF;
    private SimpleDateFormat sdf;


    public PhyAssesmentPlanAdapter(Context context, int resource, List<PhyAssesmentPlanData> d) {
        super(context, resource, d);
        this.context = context;
        this.resource = resource;
        this.currentVisitSummaryData = d;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        modifiedDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf = new SimpleDateFormat("dd-MM-yyyy");
    }

    @Override
    public int getCount() {
        return currentVisitSummaryData.size();
    }

    @Override
    public PhyAssesmentPlanData getItem(int position) {
        return currentVisitSummaryData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.doctorName = (TextView) convertView.findViewById(R.id.doctorName);
            holder.assesmentDate = (TextView) convertView.findViewById(R.id.assesmentDate);
            holder.diagnosis = (TextView) convertView.findViewById(R.id.diagnosis);
            holder.procedureEqui = (TextView) convertView.findViewById(R.id.procedureEqui);
            holder.presc = (TextView) convertView.findViewById(R.id.presc);
            holder.notes = (TextView) convertView.findViewById(R.id.notes);
            holder.notesToFD = (TextView) convertView.findViewById(R.id.notesToFD);
            holder.advice = (TextView) convertView.findViewById(R.id.advice);
            holder.referral = (TextView) convertView.findViewById(R.id.referral);

            holder.lblDoctorName = (TextView) convertView.findViewById(R.id.lblDoctorName);
            holder.lblAssesmentDate = (TextView) convertView.findViewById(R.id.lblAssesmentDate);
            holder.lblDiagnosis = (TextView) convertView.findViewById(R.id.lblDiagnosis);
            holder.lblProcedureEqui = (TextView) convertView.findViewById(R.id.lblProcedureEqui);
            holder.lblPresc = (TextView) convertView.findViewById(R.id.lblPresc);
            holder.lblAdvice = (TextView) convertView.findViewById(R.id.lblAdvice);
            holder.lblNotes = (TextView) convertView.findViewById(R.id.lblNotes);
            holder.lblNotesToFD = (TextView) convertView.findViewById(R.id.lblNotesToFD);
            holder.lblReferral = (TextView) convertView.findViewById(R.id.lblReferral);
            holder.imgEdit = (ImageView) convertView.findViewById(R.id.imgEdit);

            // This runs only when a row is first inflated, so reused rows keep whatever visibility
            // the icon already has.
            holder.imgEdit.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        populateList(position, holder);

        return convertView;
    }

    /**
     * Sets text and visibility on every view each time it runs, because a recycled row still
     * carries the previous record's state.
     */
    private void populateList(int position, ViewHolder holder) {
        PhyAssesmentPlanData data = getItem(position);

        Date date;
        try {
            // Visibility is set before parsing, so a non-empty date that fails to parse stays
            // visible and shows its raw text.
            if (!isEmpty(data.getAssesmentDate())) {
                holder.lblAssesmentDate.setVisibility(View.VISIBLE);
                holder.assesmentDate.setVisibility(View.VISIBLE);
            } else {
                holder.lblAssesmentDate.setVisibility(View.GONE);
                holder.assesmentDate.setVisibility(View.GONE);
            }

            // A null date throws and is only logged, its field hidden above; a malformed one is
            // shown as stored.
            date = modifiedDF.parse(data.getAssesmentDate());
            String displayDate = sdf.format(date);
            holder.assesmentDate.setText(displayDate);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.assesmentDate.setText(data.getAssesmentDate());
        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.doctorName.setText(data.getDoctorName());
        if (!isEmpty(data.getDoctorName())) {
            holder.lblDoctorName.setVisibility(View.VISIBLE);
            holder.doctorName.setVisibility(View.VISIBLE);
        } else {
            holder.lblDoctorName.setVisibility(View.GONE);
            holder.doctorName.setVisibility(View.GONE);
        }

        holder.diagnosis.setText(data.getDiagnosis());
        if (!isEmpty(data.getDiagnosis())) {
            holder.lblDiagnosis.setVisibility(View.VISIBLE);
            holder.diagnosis.setVisibility(View.VISIBLE);
        } else {
            holder.lblDiagnosis.setVisibility(View.GONE);
            holder.diagnosis.setVisibility(View.GONE);
        }

        // The procedure pair is hidden whatever the record holds.
        holder.lblProcedureEqui.setVisibility(View.GONE);
        holder.procedureEqui.setVisibility(View.GONE);

        // Each newline is doubled, so "a\nb" becomes "a\n\nb" and a blank line separates
        // prescription lines. The visibility check below tests the original text, not this copy.
        String inputString = data.getPrescriptions().replace("\n", "\n\n");
        holder.presc.setText(inputString);

        if (!isEmpty(data.getPrescriptions())) {
            holder.lblPresc.setVisibility(View.VISIBLE);
            holder.presc.setVisibility(View.VISIBLE);
        } else {
            holder.lblPresc.setVisibility(View.GONE);
            holder.presc.setVisibility(View.GONE);
        }

        holder.advice.setText(data.getTreatmentAdvice());

        if (!isEmpty(data.getTreatmentAdvice())) {
            holder.lblAdvice.setVisibility(View.VISIBLE);
            holder.advice.setVisibility(View.VISIBLE);
        } else {
            holder.lblAdvice.setVisibility(View.GONE);
            holder.advice.setVisibility(View.GONE);
        }

        holder.notes.setText(data.getNotes());
        if (!isEmpty(data.getNotes())) {
            holder.lblNotes.setVisibility(View.VISIBLE);
            holder.notes.setVisibility(View.VISIBLE);
        } else {
            holder.lblNotes.setVisibility(View.GONE);
            holder.notes.setVisibility(View.GONE);
        }

        // The notes-to-FD pair and the referral pair are hidden unconditionally, so their text
        // views are never filled.
        holder.lblNotesToFD.setVisibility(View.GONE);
        holder.notesToFD.setVisibility(View.GONE);


        holder.lblReferral.setVisibility(View.GONE);
        holder.referral.setVisibility(View.GONE);
    }

    /**
     * Returns true for a null or zero-length string, so a value holding only spaces still counts
     * as present.
     */
    protected boolean isEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds each value view and its matching label, looked up once when the row is inflated.
     */
    private static class ViewHolder {
        TextView doctorName, assesmentDate, diagnosis, procedureEqui, presc, notes, notesToFD, advice, referral;
        TextView lblDoctorName, lblAssesmentDate, lblDiagnosis, lblProcedureEqui, lblPresc, lblAdvice, lblNotes, lblNotesToFD, lblReferral;
        ImageView imgEdit;
    }
}
