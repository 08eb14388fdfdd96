/*
 * Shows one wait-list appointment, loaded by the id in the fragment arguments, and lets the user
 * pick a date, a start time and an end time to book it. onCreate opens a writable database and
 * loads the record, and initViews fills the read-only details and seeds the chosen date from the
 * stored start time. The date and time pickers write into shared fields (year, monthOfYear,
 * dayOfMonth, hours, mins, endHours, endMins) that the validators and submitDetails read. Picking
 * a date clears both time fields, so times are chosen after the date. Submit rewrites the record's
 * start and end, then either moves it to the appointment table or confirms it in place.
 */
package com.zallator.meddocket.cms.ui.fragment.patient;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.AppointmentTypeDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PatientAppointmentWaitListFragment extends BaseFragment implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {
	
	/**
	 * Writable database opened in onCreate and shared by all three DAOs; onDestroy closes it.
	 */
	private SQLiteDatabase db;
	private Button btnSubmit;
	private EditText txtPatientName;
	private EditText txtDoctorName;
	private EditText txtConsultType;
	private EditText txtContNo;
	private EditText txtAppontDate;
	private EditText txtStartTime;
	private EditText txtEndTime;
	
	private WaitAppointmentDAO waitAppontDAO;
	private AppointmentDAO appontDAO;
	private AppointmentTypeDAO typeDAO;
	/**
	 * Wait-list record loaded in onCreate; initViews reads it and submitDetails changes and saves
	 * it.
	 */
	private AppointmentData data;
	private Bundle args;

	
	/**
	 * Start time on a 24-hour clock, written only when isStartTimeSelectedValid accepts the pick.
	 */
	private int hours;
	private int mins;
	/**
	 * End time; onTimeSet writes it before validating because isEndDateGreaterThanCurrentDate and
	 * isEndTimeGreaterThanStartTime read these fields, not parameters.
	 */
	private int endHours;
	private int endMins;
	/**
	 * Is 0 while the start picker is open and 1 for the end picker; showTimePickerDialog sets it
	 * and onTimeSet reads it.
	 */
	private int timePickFlag;
	private String[] appType;
	private String[] appValue;
	/**
	 * Chosen appointment date; monthOfYear is zero-based as in Calendar, so January is 0.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private Long id;
	private Long currentTime;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = getArguments();
		// Bundle.getLong returns 0 when the key is absent.
		id = args.getLong("id");
		DatabaseHelper dh = new DatabaseHelper(getActivity());
		db = dh.getWritableDatabase();
		appType = getResources().getStringArray(R.array.appointment_type);
		appValue = getResources().getStringArray(R.array.appointment_value);
		waitAppontDAO = new WaitAppointmentDAO(getActivity(), db);
		appontDAO = new AppointmentDAO(getActivity(), db);
		typeDAO = new AppointmentTypeDAO(getActivity(), db);
		try {
			// On a DAOException data stays null and the error is only printed.
			data = waitAppontDAO.findByPrimaryKey(id);
 			
		} catch (DAOException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		      Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wait_appointment_layout, container, false);
		initViews(v);
		return v;
	}
	
	public void initViews(View v) {
		txtPatientName = (EditText) v.findViewById(R.id.txtPatientName);
		txtDoctorName = (EditText) v.findViewById(R.id.txtDoctorName);
		txtConsultType = (EditText) v.findViewById(R.id.txtConsultType);
		txtContNo = (EditText) v.findViewById(R.id.txtContNo);
		txtAppontDate = (EditText) v.findViewById(R.id.txtAppontDate);
		txtStartTime = (EditText) v.findViewById(R.id.txtStartTime);
		txtEndTime = (EditText) v.findViewById(R.id.txtEndTime);
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		
		txtAppontDate.setOnClickListener(this);
        txtStartTime.setOnClickListener(this);
        txtEndTime.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
		
        // Joins first and last name with a single space.
        txtPatientName.setText((data.getfName() + " " + data.getlName()));
        txtDoctorName.setText((data.getDoctorName()));
        txtContNo.setText((data.getContactNo()));
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy");
        // Stored start and end times use this pattern; the date part is shown again as dd-MM-yyyy.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
        	Calendar c = Calendar.getInstance();
        	c.setTime(formatter.parse(data.getStartTime()));
        	// Seeding the date fields lets the time validators compare against the stored day
        	// before any new date is picked; hours and minutes are not seeded, so both times still
        	// have to be picked.
        	year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            
        	txtAppontDate.setText(formatter2.format(formatter.parse(data.getStartTime())));
        	// Looks up the consultation type name by matching app_type_id.
        	txtConsultType.setText(typeDAO.findFirstByField("app_type_id", String.valueOf(data.getAppTypeId()))
        			.getAppType());
		}catch (ParseException e) {
			e.printStackTrace();
		} catch (DAOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
            case R.id.txtAppontDate:
                showDatePickerDialog();
                break;
            case R.id.txtStartTime:
                // Flag 0 sends the picked time to the start fields, 1 to the end fields.
                showTimePickerDialog(0);
                break;
            case R.id.txtEndTime:
                showTimePickerDialog(1);
                break;
            case R.id.btnSubmit:
                // Validation only checks that the three picked fields are not empty; the order of
                // the times was checked when they were picked.
                if (isValidationSuccess()) {
                	submitDetails();
                }
                break;
        }
	}

	private void submitDetails() {
		SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = null;
       
        Long row_id = null;
        try {
            // Parses the displayed date back; the result is midnight, so both saved times have
            // zero seconds and milliseconds.
            date = formatter2.parse(txtAppontDate.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

		// Records the logged-in user on the saved row.
		data.setActiveLoginId(getApp().getSettings().getUserId());
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Example: hours 9 and mins 30 give a start ending in 09:30:00.000; the same calendar is
        // then reused for the end on the same day.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, mins);
        data.setStartTime(formatter.format(calendar.getTime()));
        
        calendar.set(Calendar.HOUR_OF_DAY, endHours);
        calendar.set(Calendar.MINUTE, endMins);
        data.setEndTime(formatter.format(calendar.getTime()));
        // Clears the wait flag and marks the record fresh before saving, in both branches below.
        data.setWait(false);
        data.setFresh(true);
        try {
        	
        	// A missing or zero wait appointment id deletes the wait row and sends the record to
        	// the appointment table as a new row. Any other id marks the wait row as confirmed and
        	// keeps it in the wait table.
        	if(data.getWaitAppointmentId()==null || data.getWaitAppointmentId() == 0){
        		 waitAppontDAO.delete(data.getId());
        		 // The id belongs to the deleted wait row, so it is cleared before the record is
        		 // written to the appointment table.
        		 data.setId(null);
        		 row_id = appontDAO.createOrUpdate(data);
        	}else{
        		data.setConfirm(true);
        		row_id = waitAppontDAO.createOrUpdate(data);
        	}
        	 
            // A result of -1 counts as a failed save; success shows a long toast and pops this
            // fragment.
            if (row_id != -1){
            	longToast(getString(R.string.appointment_add_success_sync_to_update_appointment));
            	goBack();
            }
            else
                shortToast(getString(R.string.confirm_appointment_add_failure_msg));
        } catch (DAOException e) {
            // On a DAOException no toast is shown and the fragment stays open.
            e.printStackTrace();
        }
	}

	private boolean isValidationSuccess() {
        // Checks run in the order date, start, end and stop at the first empty field with its own
        // message.
        if (isEmpty(txtAppontDate.getText().toString())) {
            shortToast(getString(R.string.appointment_date_req));
            return false;
        }
        else if (isEmpty(txtStartTime.getText().toString())) {
            shortToast(getString(R.string.appointment_start_time_req));
            return false;
        }
        else if (isEmpty(txtEndTime.getText().toString())) {
            shortToast(getString(R.string.appointment_end_time_req));
            return false;
        }
        return true;
    }

	private void goBack() {
        // Pops at once, so the previous screen shows as soon as the save succeeds.
        getActivity().getFragmentManager().popBackStackImmediate();
    }
	
	private void showDatePickerDialog() {
        final Calendar c = Calendar.getInstance();
        // The picker opens on today, not on the stored date.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
	
	private void showTimePickerDialog(int flag) {
        final Calendar c = Calendar.getInstance();
        // Stored before showing, so onTimeSet knows which field the reply is for.
        this.timePickFlag = flag;
        TimePickerDialog td = new TimePickerDialog(getActivity(), this,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        td.show();
    }

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// The flag set by showTimePickerDialog decides which pair of fields this callback fills: 0
		// for start, 1 for end. Only a valid pick keeps its hours and minutes, which the later
		// checks and submit use.
		if(timePickFlag==0){
			if (isStartTimeSelectedValid(hourOfDay, minute)) {/*It is used to check the appointment 
			                            entered time is not before the current time*/
				hours = hourOfDay;
				mins  = minute;
				txtStartTime.setText(updateTime(hourOfDay, minute));
				// A new start invalidates the end, so the end text is cleared and must be picked
				// again.
				txtEndTime.setText(null);
			}
			else
				shortToast(getString(R.string.time_invalid_err_msg));
		}else if (timePickFlag==1) {
			// The old end values are kept so a rejected pick can be undone.
			int prevEndHours = endHours;
			int prevEndMins = endMins;
		    endHours = hourOfDay;
			endMins  = minute;
			if (isEndTimeSelectedValid(hourOfDay, minute))
				txtEndTime.setText(updateTime(hourOfDay, minute));
			else {
				endHours = prevEndHours;
				endMins = prevEndMins;
				shortToast(getString(R.string.end_time_invalid_err_msg));
			}
		}
	}
	
	/**
	 * It is used to check the appointment entered time is
	 * not before the current time
	 *
	 * @param hourOfDay
	 * @param minute
	 * @return
	 */
	public boolean isStartTimeSelectedValid(int hourOfDay, int minute) {
		// With no date chosen, any time passes.
		if (isEmpty(txtAppontDate.getText().toString()))
			return true;
		if (isDateSetIsCurrentDate(year, monthOfYear, dayOfMonth)) {
	        Calendar calendar = Calendar.getInstance();
	        int hour = calendar.get(Calendar.HOUR_OF_DAY);
	        int min  = calendar.get(Calendar.MINUTE);

	        // Times are compared as minutes since midnight: 14:30 gives 870, which is rejected
	        // against a clock of 14:45 (885); the current minute itself is accepted.
	        long entTime = (hourOfDay) * 60 + (minute);
	        long curTime = (hour) * 60 + (min);
	        boolean result = false;
	        System.out.println((entTime == curTime) + " " + entTime + " " + curTime);
	        if(entTime < curTime)
	        	result = false;
	        else
	        	result = true;
	        return result;
	    }
		else
			return true;
	}
	
	/**
	 * Check selected date is current date or not
	 *
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public boolean isDateSetIsCurrentDate(int year, int month, int day) {
	    // Compares today's day, month and year with the arguments; the month is zero-based on both
	    // sides.
	    Calendar calendar = Calendar.getInstance();
	    int current_year = calendar.get(Calendar.YEAR);
	    int current_month = calendar.get(Calendar.MONTH);
	    int current_day = calendar.get(Calendar.DAY_OF_MONTH);
	    return (current_day == day && current_year == year && current_month == month)
	    		 ? true
	    		 : false;
	}
	
	/**
	 * It is used to check the End time is valid or not
	 *
	 * @param hourOfDay
	 * @param minute
	 * @return
	 */
	public boolean isEndTimeSelectedValid(int hourOfDay, int minute) {
		if (isEmpty(txtAppontDate.getText().toString()))
			return true;
		// The end must not be before now and must be strictly after the start on the chosen date.
		return isEndDateGreaterThanCurrentDate() && isEndTimeGreaterThanStartTime();
	}
	
	/**
     * It is used to checking the end date is greater 
     * than or equal current date 
     *
     */
    public boolean isEndDateGreaterThanCurrentDate() {
    	 Calendar currentCalender = Calendar.getInstance();
    	 Calendar endCal = Calendar.getInstance();
    	 // set leaves seconds and milliseconds from the current instant; only a result of -1, an
    	 // end earlier than now, fails.
    	 endCal.set(year, monthOfYear, dayOfMonth, endHours, endMins);
    	 int value = endCal.compareTo(currentCalender);
    	 if(value == -1)
    		 return false;
    	 else if(value == 0)
    		 return true;
    	 else if(value==1)
    		 return true;
    	 else
 			return true;
    }

    /**
     * Check end time is greater than start time 
     *
     * @return
     */
    public boolean isEndTimeGreaterThanStartTime() {
        Calendar endCal = Calendar.getInstance();
   	 	endCal.set(year, monthOfYear, dayOfMonth, endHours, endMins);
   	 	
   	 	Calendar startCal = Calendar.getInstance();
   	 	startCal.set(year, monthOfYear, dayOfMonth, hours, mins);
   	 	
   	    // Equal times fail as well as an end before the start, so start 10:00 with end 10:00 is
   	    // rejected.
   	    int value = endCal.compareTo(startCal);
	   	 if(value == -1)
	   		 return false;
	   	 else if(value == 0)
	   		 return false;
	   	 else if(value==1)
	   		 return true;
	   	 else
			return true;
    }
	
	private String updateTime(int hours, int mins) {
		DecimalFormat doubleStartDigit = new DecimalFormat("00");
        String timeSet = "AM";
        // Converts a 24-hour value to 12 hours: 13 becomes 01 PM, 0 becomes 12 AM and 12 stays 12
        // PM, so (13, 7) gives "01:07 PM".
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        }
        else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        }
        else if (hours == 12)
            timeSet = "PM";
        else 
            timeSet = "AM";
        String minutes = "";
        // Minutes are zero-padded by hand to the same two digits that DecimalFormat gives the
        // hours.
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        return new StringBuilder()
        			.append(doubleStartDigit.format(hours)).append(':')
                  	.append(minutes).append(" ").append(timeSet).toString();
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// A date that isFutureEventDateSelectedValid rejects leaves the fields and text unchanged.
		if (isFutureEventDateSelectedValid(year, monthOfYear, dayOfMonth)) {
			DecimalFormat doubleStartDigit = new DecimalFormat("00");
			this.year = year;
			this.monthOfYear = monthOfYear;
			this.dayOfMonth = dayOfMonth;
			// The picker month is zero-based, so 1 is added for display; the text matches the
			// dd-MM-yyyy pattern that submitDetails parses.
			String month = doubleStartDigit.format(monthOfYear+1);
			String day   = doubleStartDigit.format(dayOfMonth);
			txtAppontDate.setText(day+"-"+month+"-"+year);
			txtAppontDate.setError(null);
			// Both times are cleared because their checks depended on the earlier date.
			txtStartTime.setText(null);
			txtEndTime.setText(null);
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, only while it is still open.
        if(db != null && db.isOpen())
        	db.close();
	}
	
}
