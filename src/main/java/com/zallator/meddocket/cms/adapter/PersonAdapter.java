/*
 * Shows last-visit summaries as rows of fields: doctor, assessment date, diagnosis, procedure,
 * prescription, investigation advice, notes, front-desk note and referral. newView inflates the
 * row and attaches a holder of its text views as the tag, and bindView reads that holder back to
 * fill the row. For each field the value goes into its lbl view. The lbl view and its paired view
 * are then shown or hidden together, depending on whether the value is empty. add appends to the
 * backing list and notifies observers so the list redraws.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.LastVisitSummaryData;

import java.util.List;

public class PersonAdapter extends BindableAdapter<LastVisitSummaryData> {

    /**
     * Holds the list given to the constructor directly, so add changes the caller's list too.
     */
    private List<LastVisitSummaryData> data;

    public PersonAdapter(Context context, List<LastVisitSummaryData> data)
    {
        super(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The id is simply the position.
        return position;
    }

    @Override
    public LastVisitSummaryData getItem(int i)
    {
        return data.get(i);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // The inflater argument is not used; a new one comes from the container's context, and the
        // view is not attached because the list adds it.
        View view =  LayoutInflater.from(container.getContext()).inflate(R.layout.person_list_item, container, false);
        // bindView casts this tag back to PersonVH, so any view handed to bindView must have come
        // from newView.
        view.setTag(new PersonVH(view));
        return view;
    }

    @Override
    public void bindView(LastVisitSummaryData item, int position, View view) {
        PersonVH holder = (PersonVH) view.getTag();

        // Text is set before the empty check, so an empty value still clears the old text of a
        // recycled row; the same set-then-toggle pattern repeats for each of the nine fields.
        holder.lblDoctorName.setText(item.getDoctorName());
        if(isEmpty(item.getDoctorName()))
        {
            holder.lblDoctorName.setVisibility(View.GONE);
            holder.doctorName.setVisibility(View.GONE);
        }
        else
        {
            // The explicit VISIBLE branch is needed because a recycled row may have been hidden
            // for an earlier item.
            holder.lblDoctorName.setVisibility(View.VISIBLE);
            holder.doctorName.setVisibility(View.VISIBLE);
        }

        holder.lblAssesmentDate.setText(item.getAssesmentDate());
        if(isEmpty(item.getAssesmentDate()))
        {
            holder.lblAssesmentDate.setVisibility(View.GONE);
            holder.assesmentDate.setVisibility(View.GONE);
        }
        else
        {
            holder.lblAssesmentDate.setVisibility(View.VISIBLE);
            holder.assesmentDate.setVisibility(View.VISIBLE);
        }

        holder.lblDiagnosis.setText(item.getDiagnosis());
        if(isEmpty(item.getDiagnosis()))
        {
            holder.lblDiagnosis.setVisibility(View.GONE);
            holder.diagnosis.setVisibility(View.GONE);
        }
        else
        {
            holder.lblDiagnosis.setVisibility(View.VISIBLE);
            holder.diagnosis.setVisibility(View.VISIBLE);
        }

        holder.lblProcedureEqui.setText(item.getProcedure());
        if(isEmpty(item.getProcedure()))
        {
            holder.lblProcedureEqui.setVisibility(View.GONE);
            holder.procedureEqui.setVisibility(View.GONE);
        }
        else
        {
            holder.lblProcedureEqui.setVisibility(View.VISIBLE);
            holder.procedureEqui.setVisibility(View.VISIBLE);
        }

        holder.lblPresc.setText(item.getPrescription());
        if(isEmpty(item.getPrescription()))
        {
            holder.lblPresc.setVisibility(View.GONE);
            holder.presc.setVisibility(View.GONE);
        }
        else
        {
            holder.lblPresc.setVisibility(View.VISIBLE);
            holder.presc.setVisibility(View.VISIBLE);
        }

        holder.lblAdvice.setText(item.getInvestigationAdvice());
        if(isEmpty(item.getInvestigationAdvice()))
        {
            holder.lblAdvice.setVisibility(View.GONE);
            holder.advice.setVisibility(View.GONE);
        }
        else
        {
            holder.lblAdvice.setVisibility(View.VISIBLE);
            holder.advice.setVisibility(View.VISIBLE);
        }

        holder.lblNotes.setText(item.getNotes());
        if(isEmpty(item.getNotes()))
        {
            holder.lblNotes.setVisibility(View.GONE);
            holder.notes.setVisibility(View.GONE);
        }
        else
        {
            holder.lblNotes.setVisibility(View.VISIBLE);
            holder.notes.setVisibility(View.VISIBLE);
        }

        holder.lblNotesToFD.setText(item.getNoteToFrontDesk());
        if(isEmpty(item.getNoteToFrontDesk()))
        {
            holder.lblNotesToFD.setVisibility(View.GONE);
            holder.notesToFD.setVisibility(View.GONE);
        }
        else
        {
            holder.lblNotesToFD.setVisibility(View.VISIBLE);
            holder.notesToFD.setVisibility(View.VISIBLE);
        }

        holder.lblReferral.setText(item.getReferral());
        if(isEmpty(item.getReferral()))
        {
            holder.lblReferral.setVisibility(View.GONE);
            holder.referral.setVisibility(View.GONE);
        }
        else
        {
            holder.lblReferral.setVisibility(View.VISIBLE);
            holder.referral.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True for null or zero-length text; a string of spaces counts as non-empty and keeps its
     * views visible.
     */
    protected boolean isEmpty(String str)
    {
        if(TextUtils.isEmpty(str))
            return true;

        return false;
    }

    /**
     * Appends to the constructor's list in place, so that list must support addAll; passing null
     * throws NullPointerException.
     */
    public void add(List<LastVisitSummaryData> data) {
        this.data.addAll(data);
        // Notifying after the append makes the list ask for the new count and views again.
        notifyDataSetChanged();
    }

    public static class PersonVH {
        TextView tvFullName, doctorName, assesmentDate, diagnosis, procedureEqui, presc, notes, notesToFD, advice,
                referral, lblDoctorName, lblAssesmentDate, lblDiagnosis, lblProcedureEqui, lblPresc, lblAdvice,
                lblNotes, lblNotesToFD, lblReferral;

        /**
         * Looks up each view once per inflated row; each id must exist in person_list_item, or
         * that field stays null and bindView fails when it uses it.
         */
        public PersonVH(View view) {
            doctorName = (TextView) view.findViewById(R.id.doctorName);
            assesmentDate = (TextView) view.findViewById(R.id.assesmentDate);
            diagnosis = (TextView) view.findViewById(R.id.diagnosis);
            procedureEqui = (TextView) view.findViewById(R.id.procedureEqui);
            presc = (TextView) view.findViewById(R.id.presc);
            notes = (TextView) view.findViewById(R.id.notes);
            notesToFD = (TextView) view.findViewById(R.id.notesToFD);
            advice = (TextView) view.findViewById(R.id.advice);
            referral = (TextView) view.findViewById(R.id.referral);

            lblDoctorName = (TextView) view.findViewById(R.id.lblDoctorName);
            lblAssesmentDate = (TextView) view.findViewById(R.id.lblAssesmentDate);
            lblDiagnosis = (TextView) view.findViewById(R.id.lblDiagnosis);
            lblProcedureEqui = (TextView) view.findViewById(R.id.lblProcedureEqui);
            lblPresc = (TextView) view.findViewById(R.id.lblPresc);
            lblAdvice = (TextView) view.findViewById(R.id.lblAdvice);
            lblNotes = (TextView) view.findViewById(R.id.lblNotes);
            lblNotesToFD = (TextView) view.findViewById(R.id.lblNotesToFD);
            lblReferral = (TextView) view.findViewById(R.id.lblReferral);
        }
    }
}
