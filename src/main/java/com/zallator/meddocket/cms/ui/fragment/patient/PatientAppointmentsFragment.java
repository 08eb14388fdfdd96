/*
 * Shows one doctor's appointments in a WeekView calendar and routes taps to add, edit or
 * registration screens. onCreate reads the doctor, location and patient ids from the fragment
 * arguments, opens one writable database that both DAOs share, and preloads today's appointments
 * to count them in the menu. WeekView then pulls events month by month through onMonthChange,
 * which loads every appointment for the doctor (and location, when given) but only for the current
 * month number. A tap on an empty future slot opens the add screen, and a tap on an event opens a
 * dialog that depends on the appointment's sync and status fields. The database stays open until
 * onDestroy closes it.
 */
package com.zallator.meddocket.cms.ui.fragment.patient;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The fragment registers itself as the month loader and as the click, long-press and empty-slot
 * listener of its WeekView, so every calendar callback lands here.
 */
public class PatientAppointmentsFragment extends BaseFragment implements MonthLoader.MonthChangeListener,
        WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewClickListener {
    private static final String TAG = "PatientAppointmentsFrag";
    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    /**
     * Bundle key under which gotoNextScreen passes the tapped slot's time in milliseconds to the
     * add screen.
     */
    public static final String CURRENT_TIME_IN_MILLIS = "current_time";
    private WeekView weekView;
    /**
     * Starts in the one-day mode; the options handler compares against this so a mode is only
     * applied when it changes.
     */
    private int weekViewType = TYPE_DAY_VIEW;
    /**
     * Opened in onCreate, shared by both DAOs and closed in onDestroy; DAO calls after onDestroy
     * would hit a closed database.
     */
    private SQLiteDatabase db;
    private AppointmentDAO appointmentDAO;
    private PatientDataDAO patientDataDAO;
    private Bundle args;
    private String doctorId;
    private String locationId;
    /**
     * Today's appointments for the doctor, used only for the count in the menu title; stays null
     * when no doctor id was passed.
     */
    private List<AppointmentData> appointments = null;
    private Long patientUserId;
    private boolean flag;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Arguments must be set before this fragment is created, since the next lines read from
        // them without a null check.
        args = getArguments();
        doctorId = args.getString("doctor_id");
        locationId = args.getString("location_id");
        // Read as a Serializable so a missing id stays null instead of becoming 0, and it is
        // passed on unchanged to later screens.
        patientUserId = (Long) args.getSerializable("patient_user_id");
        setHasOptionsMenu(true);
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        appointmentDAO = new AppointmentDAO(getActivity(), db);
        patientDataDAO = new PatientDataDAO(getActivity(), db);
        // Without a doctor id nothing is loaded, so the menu shows no count and onMonthChange
        // returns no events.
        if (doctorId != null) {
            if (locationId != null) {
                appointments = appointmentDAO.findAllTodaysAppointmentByField("doctor_id", doctorId, "location_id", locationId, null);
            } else {
                appointments = appointmentDAO.findAllTodaysAppointmentByField("doctor_id", doctorId, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View layout = inflater.inflate(R.layout.fragment_appointments_layout, container, false);
        initViews(layout);
        return layout;
    }

    private void initViews(View layout) {
        weekView = (WeekView) layout.findViewById(R.id.weekView);
        weekView.setOnEventClickListener(this);
        weekView.setEventLongPressListener(this);
        weekView.setEmptyViewClickListener(this);
        weekView.setMonthChangeListener(this);
        setupDateTimeInterpreter(false);
        Calendar calendar = Calendar.getInstance();
        // Opens on the date passed in the arguments, falling back to the current time when none
        // was given.
        calendar.setTimeInMillis(args.getLong("date_in_millis", System.currentTimeMillis()));
        weekView.goToDate(calendar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.action_week_view, menu);
        MenuItem menuItem = menu.findItem(R.id.action_today);
        // Appends today's count to the item's title, so with four appointments a title T becomes
        // T(4).
        if (appointments != null) {
            menuItem.setTitle(menuItem.getTitle() + "(" + appointments.size() + ")");
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Week mode needs one-letter weekday names to fit seven columns, so only that item asks
        // for short dates.
        boolean shortDate = false;
        if (id == R.id.action_week_view) {
            shortDate = true;
        }

        // The interpreter is rebuilt for every selected item, including ones passed on to the
        // superclass.
        setupDateTimeInterpreter(shortDate);

        switch (id) {
            case R.id.action_today:
                weekView.goToToday();
                return true;
            case R.id.action_day_view:
                if (weekViewType != TYPE_DAY_VIEW) {
                    // Flips the checked state only on an actual mode change, so selecting the
                    // active mode again changes nothing.
                    item.setChecked(!item.isChecked());
                    weekViewType = TYPE_DAY_VIEW;
                    weekView.setNumberOfVisibleDays(1);
                    // Lets change some dimensions to best fit the view.
                    weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    // One and three-day modes use 8dp gaps and 12sp text, while week mode uses 2dp
                    // and 10sp.
                    weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                }
                return true;
            case R.id.action_three_day_view:
                if (weekViewType != TYPE_THREE_DAY_VIEW) {
                    item.setChecked(!item.isChecked());
                    weekViewType = TYPE_THREE_DAY_VIEW;
                    weekView.setNumberOfVisibleDays(3);
                    // Lets change some dimensions to best fit the view.
                    weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                }
                return true;
            case R.id.action_week_view:
                if (weekViewType != TYPE_WEEK_VIEW) {
                    item.setChecked(!item.isChecked());
                    weekViewType = TYPE_WEEK_VIEW;
                    weekView.setNumberOfVisibleDays(7);
                    // Lets change some dimensions to best fit the view.
                    weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
                    weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                    weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupDateTimeInterpreter(final boolean shortDate) {
        weekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar calendar) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(calendar.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" d/M", Locale.getDefault());

                // The weekday is cut to its first letter when shortDate is set or the current mode
                // is week view, so week view stays short even after another item rebuilds the
                // interpreter; a Monday shows as MON or M, followed by the " d/M" day and month.
                return (shortDate || weekViewType == TYPE_WEEK_VIEW ? String.valueOf(weekday.charAt(0)) : weekday).toUpperCase() + format.format(calendar.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // Turns the 0–23 hour into a 12-hour label: 0 gives 12 AM, 9 gives 9 AM, 12 gives
                // 12 PM and 13 gives 1 PM.
                return hour > 12 ? (hour - 12) + " PM" : (hour == 12 ? "12 PM" : (hour == 0 ? "12 AM" : hour + " AM"));
            }
        });
    }


    @Override
    public void onEmptyViewClicked(Calendar calendar) {
        System.out.println(calendar.get(Calendar.YEAR));
        // Only a slot strictly after the current moment can be booked; a past or current slot just
        // shows a toast.
        if (calendar.after(Calendar.getInstance())) {
            gotoNextScreen(calendar);
        } else {
            shortToast(getString(R.string.time_slot_past_msg));
        }
    }

    public void gotoNextScreen(Calendar calendar) {
        PatientAppointmentsAddFragment patientAppointmentsAddFragment = new PatientAppointmentsAddFragment();
        Bundle bundle = new Bundle();
        // Hands the tapped slot time and the same doctor, location and patient ids to the add
        // screen, which replaces this fragment on the back stack so Back returns to the calendar.
        bundle.putLong(CURRENT_TIME_IN_MILLIS, calendar.getTimeInMillis());
        bundle.putString("doctor_id", doctorId);
        bundle.putString("location_id", locationId);
        bundle.putSerializable("patient_user_id", patientUserId);
        patientAppointmentsAddFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, patientAppointmentsAddFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onEventClick(final WeekViewEvent event, RectF eventRect) {
        try {
            // Event ids are appointment primary keys, set as such in onMonthChange, so the tapped
            // event maps back to its stored row.
            AppointmentData appointmentData = appointmentDAO.findByPrimaryKey(event.getId());
            if (appointmentData == null) {
                return;
            }
            boolean synced = false;
            boolean newPatient = false;
            // Treated as synced when the appointment has a MedDocket id that differs from the text
            // form of its user id.
            if (appointmentData != null && !isEmpty(appointmentData.getMedDocketId())
                    && !isEmpty(String.valueOf(appointmentData.getUserId())) && !appointmentData.getMedDocketId().equals(String.valueOf(appointmentData.getUserId()))) {
                synced = true;
            }
            if (appointmentData.getUserId() != null) {
                PatientData patient = patientDataDAO.findByPrimaryKey(appointmentData.getUserId());
                // A linked patient record whose MedDocketThePatient field holds that exact marker
                // text also counts as synced.
                if (patient != null && !isEmpty(patient.getMedDocketThePatient()) && patient.getMedDocketThePatient().equals("MedDocketThePatient")) {
                    synced = true;
                }
            }
            // A null or zero appointment id marks the booking as a new patient, which later blocks
            // the registration button.
            if (appointmentData.getAppointmentId() == null || appointmentData.getAppointmentId() == 0) {
                newPatient = true;
            }
            // Appointments with status Visited only get a toast; every other status, including
            // null, opens the dialog.
            if (appointmentData != null && appointmentData.getAppointmentStatus() != null && appointmentData.getAppointmentStatus().equals("Visited")) {
                shortToast(getString(R.string.appointment_completed_msg));
            } else {
                showSyncDialog(event, synced, newPatient);
            }
        } catch (DAOException daoException) {
            // A lookup failure is only printed, so the tap then shows nothing.
            daoException.printStackTrace();
        }
    }

    /**
     * Builds the action dialog for a tapped event; the edit button always appears, while the
     * registration button appears only when the appointment is not synced.
     */
    public void showSyncDialog(final WeekViewEvent event, boolean synced, final boolean newPatient) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            if (synced) {
                dialogBuilder.setMessage(R.string.app_edit_desc);
            } else {
                dialogBuilder.setMessage(R.string.app_edit_and_reg_desc);
            }

            dialogBuilder.setPositiveButton(R.string.btn_lbl_appointment, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PatientAppointmentsEditFragment patientAppointontsEditFragment = new PatientAppointmentsEditFragment();
                    Bundle bundle = new Bundle();
                    // The edit screen receives only the appointment id and looks the rest up
                    // itself.
                    bundle.putLong("id", event.getId());
                    patientAppointontsEditFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, patientAppointontsEditFragment);
                    // This transaction is not added to the back stack, unlike the registration one
                    // below.
                    fragmentTransaction.commit();
                }
            });
            if (!synced) {
                dialogBuilder.setNegativeButton(R.string.btn_lbl_registration, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For a new patient the registration button shows a message instead of
                        // opening the form.
                        if (newPatient) {
                            shortToast(getString(R.string.sync_to_register_patient));
                        } else {
                            PatientRegistrationBriefEditFragment patientRegistrationBriefEditFragment = new PatientRegistrationBriefEditFragment();
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", event.getId());
                            patientRegistrationBriefEditFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_container, patientRegistrationBriefEditFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                });
            }
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged and swallowed, so no
            // dialog appears.
            Log.e(TAG,"showSyncDialog"+e.getMessage());
        }
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
        // Do Nothing
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Populate the week view with some events.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
        List<AppointmentData> appointmentDataList = null;
        // Any month other than the current month number yields an empty list, and the year is not
        // compared.
        if (newMonth == currentMonth) {
            if (doctorId != null) {
                if (locationId != null) {
                    appointmentDataList = appointmentDAO.findAllByField("doctor_id", doctorId, "location_id", locationId, null);
                } else {
                    appointmentDataList = appointmentDAO.findAllByField("doctor_id", doctorId, null);
                }
            }
            // Stored start and end times must match this pattern with milliseconds for parsing to
            // succeed.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            if (appointmentDataList != null) {
                for (AppointmentData appointmentData : appointmentDataList) {
                    Calendar appointmentStartTime = Calendar.getInstance();
                    // The end is cloned from the start before parsing; if either parse fails, that
                    // time stays at the moment the loop step ran.
                    Calendar appointmentEndTime = (Calendar) appointmentStartTime.clone();
                    try {
                        appointmentStartTime.setTime(format.parse(appointmentData.getStartTime()));
                        appointmentEndTime.setTime(format.parse(appointmentData.getEndTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The event carries the appointment's primary key, which onEventClick uses to
                    // reload the row; its title is first and last name.
                    WeekViewEvent event = new WeekViewEvent(appointmentData.getId(), appointmentData.getfName() + " " + appointmentData.getlName(), appointmentStartTime, appointmentEndTime);
                    // Each event is colored by the appointment's location color string.
                    event.setColor(Color.parseColor(appointmentData.getLocationColor()));
                    events.add(event);
                }
            }
        }
        return events;
    }

    /**
     * Returns a title describing the time and date of the given calendar.
     */
    private String getEventTitle(Calendar time) {
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing here ends the database shared by both DAOs, so nothing may use them after this
        // point.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
