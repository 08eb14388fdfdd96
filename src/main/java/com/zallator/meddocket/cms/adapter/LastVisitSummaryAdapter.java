/*
 * Lays out one card per LastVisitSummaryData record, each field shown under its own label. getView
 * inflates a row once, caches all value and label TextViews in a ViewHolder, and populateList
 * fills each value, then hides the label and value together when that field is null or empty.
 * isEmpty decides visibility for every field.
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
import com.zallator.meddocket.cms.model.LastVisitSummaryData;

import java.util.List;

public class LastVisitSummaryAdapter extends ArrayAdapter<LastVisitSummaryData>{
	
	private int resource;
    private Context context;
	private LayoutInflater inflater;
	private List<LastVisitSummaryData> lastVisitSummaryData;
 
    /**
     * Unlike the other adapters this passes no text view id to the superclass, so ArrayAdapter's
     * default getView is not what draws rows.
     */
    public LastVisitSummaryAdapter(Context context, int resource, List<LastVisitSummaryData> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        lastVisitSummaryData = objects;
        inflater = (LayoutInflater) 
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public int getCount() {
		return lastVisitSummaryData.size();
	}
	
	@Override
	public LastVisitSummaryData getItem(int i) {
		return lastVisitSummaryData.get(i);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        View row = convertView;
        if (row == null) {
            // The layout must define every value and label id looked up below; a missing id leaves
            // a null field and populateList then fails on it.
            row = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
           holder.doctorName = (TextView) row.findViewById(R.id.doctorName);
            holder.assesmentDate = (TextView) row.findViewById(R.id.assesmentDate);
            holder.diagnosis = (TextView) row.findViewById(R.id.diagnosis);
            holder.procedureEqui = (TextView) row.findViewById(R.id.procedureEqui);
            holder.presc = (TextView) row.findViewById(R.id.presc);
           holder.notes = (TextView) row.findViewById(R.id.notes);
            holder.notesToFD = (TextView) row.findViewById(R.id.notesToFD);
            holder.advice = (TextView) row.findViewById(R.id.advice);
            holder.referral = (TextView) row.findViewById(R.id.referral);
            
            // Each value view has a matching label view so both can be hidden as a pair.
            holder.lblDoctorName = (TextView) row.findViewById(R.id.lblDoctorName);
            holder.lblAssesmentDate = (TextView) row.findViewById(R.id.lblAssesmentDate);
            holder.lblDiagnosis = (TextView) row.findViewById(R.id.lblDiagnosis);
            holder.lblProcedureEqui = (TextView) row.findViewById(R.id.lblProcedureEqui);
            holder.lblPresc = (TextView) row.findViewById(R.id.lblPresc);
           
           holder.lblAdvice = (TextView) row.findViewById(R.id.lblAdvice);
           
            holder.lblNotes = (TextView) row.findViewById(R.id.lblNotes);
            holder.lblNotesToFD = (TextView) row.findViewById(R.id.lblNotesToFD);
            holder.lblReferral = (TextView) row.findViewById(R.id.lblReferral);
	        
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        populateList(position, holder);
		return row;
	}
	
	private void populateList(int position, ViewHolder holder) {
		
		// Every field follows the same order: set the text first, then choose visibility from the
		// raw value.
		LastVisitSummaryData lastVisitSummary = getItem(position);
		
		holder.doctorName.setText(lastVisitSummary.getDoctorName());
		// Both branches are needed because a recycled row may still hold GONE from an earlier
		// record; without the VISIBLE branch a field could stay hidden for a record that has it.
		if(isEmpty(lastVisitSummary.getDoctorName())){
			holder.lblDoctorName.setVisibility(View.GONE);
			holder.doctorName.setVisibility(View.GONE);
		}else{
			holder.lblDoctorName.setVisibility(View.VISIBLE);
			holder.doctorName.setVisibility(View.VISIBLE);
		}
		
		holder.assesmentDate.setText(lastVisitSummary.getAssesmentDate());
		if(isEmpty(lastVisitSummary.getAssesmentDate())){
			holder.lblAssesmentDate.setVisibility(View.GONE);
			holder.assesmentDate.setVisibility(View.GONE);
		}else{
			holder.lblAssesmentDate.setVisibility(View.VISIBLE);
			holder.assesmentDate.setVisibility(View.VISIBLE);
		}
		
		holder.diagnosis.setText(lastVisitSummary.getDiagnosis());
		if(isEmpty(lastVisitSummary.getDiagnosis())){
			holder.lblDiagnosis.setVisibility(View.GONE);
			holder.diagnosis.setVisibility(View.GONE);
		}else{
			holder.lblDiagnosis.setVisibility(View.VISIBLE);
			holder.diagnosis.setVisibility(View.VISIBLE);
		}
		
		holder.procedureEqui.setText(lastVisitSummary.getProcedure());
		if(isEmpty(lastVisitSummary.getProcedure())){
			holder.lblProcedureEqui.setVisibility(View.GONE);
			holder.procedureEqui.setVisibility(View.GONE);
		}else{
			holder.lblProcedureEqui.setVisibility(View.VISIBLE);
			holder.procedureEqui.setVisibility(View.VISIBLE);
		}
		
		// Each CRLF becomes a blank line, so prescription lines appear spaced apart. An empty or
		// null prescription is set as is, without the replace.
		holder.presc.setText(isEmpty(lastVisitSummary.getPrescription()) ? lastVisitSummary.getPrescription() : lastVisitSummary.getPrescription().replace("\r\n", "\n\n"));
		// Visibility is judged on the unmodified prescription, so a value made only of CRLF pairs
		// still counts as non-empty.
		if(isEmpty(lastVisitSummary.getPrescription())){
			holder.lblPresc.setVisibility(View.GONE);
			holder.presc.setVisibility(View.GONE);
		}else{
			holder.lblPresc.setVisibility(View.VISIBLE);
			holder.presc.setVisibility(View.VISIBLE);
		}
		
		holder.advice.setText(lastVisitSummary.getTreatmentAdvice());
		if(isEmpty(lastVisitSummary.getTreatmentAdvice())){
			holder.lblAdvice.setVisibility(View.GONE);
			holder.advice.setVisibility(View.GONE);
		}else{
			holder.lblAdvice.setVisibility(View.VISIBLE);
			holder.advice.setVisibility(View.VISIBLE);
		}
		
		holder.notes.setText(lastVisitSummary.getNotes());
		if(isEmpty(lastVisitSummary.getNotes())){
			holder.lblNotes.setVisibility(View.GONE);
			holder.notes.setVisibility(View.GONE);
		}else{
			holder.lblNotes.setVisibility(View.VISIBLE);
			holder.notes.setVisibility(View.VISIBLE);
		}
		
		holder.notesToFD.setText(lastVisitSummary.getNoteToFrontDesk());
		if(isEmpty(lastVisitSummary.getNoteToFrontDesk())){
			holder.lblNotesToFD.setVisibility(View.GONE);
			holder.notesToFD.setVisibility(View.GONE);
		}else{
			holder.lblNotesToFD.setVisibility(View.VISIBLE);
			holder.notesToFD.setVisibility(View.VISIBLE);
		}
		
		holder.referral.setText(lastVisitSummary.getReferral());
		// Referral is handled last, with the same hide-or-show pairing as every other field.
		if(isEmpty(lastVisitSummary.getReferral())){
					holder.lblReferral.setVisibility(View.GONE);
					holder.referral.setVisibility(View.GONE);
				}else{
					holder.lblReferral.setVisibility(View.VISIBLE);
					holder.referral.setVisibility(View.VISIBLE);
				}
	}	
	
	private static class ViewHolder {
        /**
         * Nine value views and nine label views, one pair per field that populateList fills.
         */
        TextView doctorName,assesmentDate,diagnosis,procedureEqui,presc,notes,notesToFD,advice,referral,lblDoctorName,lblAssesmentDate,lblDiagnosis,lblProcedureEqui,lblPresc,lblAdvice,lblNotes,lblNotesToFD,lblReferral;
    }
	
	/**
	 * True only for null or a zero-length string, so text made only of spaces counts as present
	 * and its label stays visible.
	 */
	protected boolean isEmpty(String field){
		if(TextUtils.isEmpty(field)){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every record reports id 0.
		return 0;
	}
}
