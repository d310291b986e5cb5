/*
 * Lets the user pick a date and a time, type a note, and either save a new appointment or update
 * the one passed in the arguments. setupViews wires the click targets and, in update mode,
 * pre-fills the note and the date and time from the appointment. The pickers write through
 * updateDateText and updateTimeText into one shared Calendar and into the year, month, day, hour
 * and minute fields, which also seed the next picker. On add, the time is read from the Calendar
 * and the date from the date label, and both go to submitAppointment, which runs
 * SaveAppointmentTask on the thread pool. The task shows a progress dialog, saves or updates by
 * isUpdate, then shows success or the returned message.
 */
package com.aldalix.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.CustomComponents.MinuteIntervalTimePickerDialog;
import com.aldalix.model.Appointment;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppointmentFragment extends ActionBarFragment {

    private final String tag = getClass().getSimpleName();
    /**
     * Elapsed realtime of the last accepted click, which onClick uses to drop taps that come
     * within a second of it.
     */
    private long lastClickTime = 0;
    /**
     * Holds the chosen date and time in 24-hour form; submission reads hour and minute from here,
     * but reads the date from dateView's text.
     */
    private Calendar calendar;
    private int hour;
    private int minute;
    private TextView timeView;
    private int year;
    /**
     * Zero-based as in Calendar.MONTH, so it can be passed straight to DatePickerDialog and
     * Calendar.set.
     */
    private int month;
    private int day;
    private TextView dateView;
    private EditText commentEdit;
    private SimpleDateFormat dateFormat;
    private SaveAppointmentTask saveTask;
    private ProgressDialog progressDialog;
    private Appointment appointment;
    /**
     * Set whenever arguments are present, and then makes the task call updateAppointment instead
     * of saveAppointment.
     */
    private boolean isUpdate;

    /**
     * Shows a 12-hour label but stores 24-hour values: hour 13 shows "01:xx PM", hour 12 stays "12
     * PM", and hour 0 formats as "00" and is turned into "12 AM".
     */
    private void updateTimeText(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        String strHour = String.format(Locale.getDefault(), "%02d", hour > 12 ? hour - 12 : hour);
        if (strHour.equalsIgnoreCase("00")) {
            strHour = "12";
        }
        String strMinute = String.format(Locale.getDefault(), "%02d", minute);
        String amPm = " AM";
        if (this.hour >= 12)
            amPm = " PM";
        timeView.setText(strHour + ":" + strMinute + amPm);
        // The Calendar keeps HOUR_OF_DAY, so onClick can format "HH:mm" without converting back
        // from AM/PM.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        timeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
    }

    private void updateDateText(int year, int mm, int dayOfMonth) {
        this.year = year;
        this.month = mm;
        this.day = dayOfMonth;
        // Changes only the date fields, so a time set earlier on the Calendar is kept.
        calendar.set(year, mm, dayOfMonth);
        // The label uses the "MMM dd yyyy" pattern that onClick later passes to
        // AppUtils.convertDateFormat, so the two must change together.
        dateView.setText(dateFormat.format(calendar.getTime()));
        dateView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
    }

    /**
     * param must hold userId, restaurantId, comment, date and time in that order. A PENDING task is
     * started and a null or FINISHED one is replaced. While a task is RUNNING the call does
     * nothing, so repeated taps cannot send twice.
     */
    private void submitAppointment(String... param) {
        // Without a network connection no task is created and only an alert is shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.PENDING) {
                // Copies exactly the first five values, so extra arguments are dropped and fewer
                // than five throw ArrayIndexOutOfBoundsException.
                String[] params = {param[0], param[1], param[2], param[3], param[4]};
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED) {
                saveTask = new SaveAppointmentTask();
                String[] params = {param[0], param[1], param[2], param[3], param[4]};
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string
                    .alert_no_internet));
        }
    }

    @Override
    protected void setupViews(View rootView) {
        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();
        dateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        // Starts at the current moment, which becomes the default date for the picker when there
        // is nothing to edit.
        calendar = Calendar.getInstance();
        UserSession userSession = new UserSession(getActivity());
        ((TextView) rootView.findViewById(R.id.actionbar_tv_title)).setText(userSession.getHeaderTitle());
        dateView = (TextView) rootView.findViewById(R.id.fragment_appointment_tvDate);
        timeView = (TextView) rootView.findViewById(R.id.fragment_appointment_tvTime);
        TextView addButton = (TextView) rootView.findViewById(R.id.fragment_appointment_tvAddAppointment);
        commentEdit = (EditText) rootView.findViewById(R.id.fragment_appointment_edt_comment);
        addButton.setOnClickListener(this);
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        Bundle args = getArguments();
        // Any arguments switch to update mode, even if the parcelable below turns out to be
        // missing.
        if (args != null) {
            isUpdate = true;
            appointment = args.getParcelable("updateAppointment");
            if (appointment != null) {
                commentEdit.setText(appointment.getComment());
                // Puts the cursor at the end of the loaded note.
                commentEdit.setSelection(appointment.getComment().length());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                try {
                    // If parsing fails, the Calendar stays at the current time, and the fields and
                    // labels below are filled from that instead.
                    calendar.setTime(format.parse(appointment.getDate() + " " + appointment.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Read back from the Calendar so both pickers open on the saved date and time.
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                year = calendar.get(Calendar.YEAR);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH);
                updateTimeText(hour, minute);
                updateDateText(year, month, day);
            }
        } else {
            // A new appointment opens the time picker at midnight and the date picker at today,
            // and leaves both labels empty, so the checks in onClick force a choice.
            hour = 0;
            minute = 0;
            year = calendar.get(Calendar.YEAR);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);
        // Ignore clicks that follow the previous one within a second
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            switch (v.getId()) {
                case R.id.fragment_appointment_tvDate:
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // Applies the choice only while the picker view is on screen.
                                    if (view.isShown()) {
                                        updateDateText(year, monthOfYear, dayOfMonth);
                                    }
                                }
                            }, year, month, day);
                    Calendar nowTime = Calendar.getInstance();
                    // Calendar.HOUR is the 12-hour field, so in the afternoon this gives 12:00:01
                    // PM today, not midnight; either way today stays selectable and earlier days
                    // are blocked.
                    nowTime.set(Calendar.HOUR, 0);
                    nowTime.set(Calendar.MINUTE, 0);
                    nowTime.set(Calendar.SECOND, 1);
                    datePickerDialog.getDatePicker().setMinDate(nowTime.getTimeInMillis());
                    datePickerDialog.show();
                    break;
                case R.id.fragment_appointment_tvTime:
                    // Opened on the last chosen hour and minute, and its listener writes back
                    // through updateTimeText.
                    TimePickerDialog timePickerDialog = new MinuteIntervalTimePickerDialog(getActivity(),
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                    if (timePicker.isShown()) {
                                        updateTimeText(hourOfDay, minute);
                                    }
                                }
                            }, hour, minute, false);
                    timePickerDialog.show();
                    break;
                case R.id.fragment_appointment_tvAddAppointment:
                    String comment = commentEdit.getText().toString().trim();
                    // All three must be non-empty; for a new appointment the date and time labels
                    // stay empty until a picker sets them.
                    if (!TextUtils.isEmpty(comment) && !TextUtils.isEmpty(timeView.getText().toString()) && !TextUtils.isEmpty(dateView.getText().toString())) {
                        // Uses the Calendar's 24-hour values, so a choice shown as "01:05 PM" is
                        // sent as "13:05".
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        String strHour = String.format(Locale.getDefault(), "%02d", hour);
                        int minute = calendar.get(Calendar.MINUTE);
                        String strMinute = String.format(Locale.getDefault(), "%02d", minute);
                        String time = strHour + ":" + strMinute;
                        // Turns the label back into the "yyyy-MM-dd" form that setupViews parses
                        // when editing.
                        String date = AppUtils.convertDateFormat("MMM dd yyyy","yyyy-MM-dd",dateView.getText().toString());
                        UserSession userSession = new UserSession(getActivity());
                        String userId = userSession.getUserId();
                        String restaurantId = userSession.getRestaurantId();
                        submitAppointment(userId, restaurantId, comment, date, time);
                    } else {
                        // Only the first missing item is reported, checked in the order note,
                        // date, time.
                        if (TextUtils.isEmpty(comment)) {
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_please_enter_note));
                        } else if (TextUtils.isEmpty(dateView.getText().toString())) {
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_please_choose_date));
                        } else if (TextUtils.isEmpty(timeView.getText().toString())) {
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_please_choose_time));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appointment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no alert is shown
        // for a screen whose view is gone.
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the bottom bar and menu again each time the fragment comes back into view, since
        // other screens may have shown them.
        if (!hidden) {
            ((HomeActivity) getActivity()).hideBottomBar();
            ((HomeActivity) getActivity()).hideMenuLayout();
        }
    }

    /**
     * Sends the save or update off the main thread. The parameters are userId, restaurantId, comment,
     * date and time.
     */
    private class SaveAppointmentTask extends AsyncTask<String, Void, Void> {

        /**
         * These indexes match the order in which submitAppointment packs its five values.
         */
        private final int userIdIndex = 0;
        private final int restaurantIdIndex = 1;
        private final int commentIndex = 2;
        private final int dateIndex = 3;
        private final int timeIndex = 4;
        /**
         * Holds the request whose success flag and message onPostExecute reads once the call
         * returns.
         */
        private com.aldalix.network.Appointment request;

        @Override
        protected Void doInBackground(String... param) {
            try {
                // The request is sent only when all five values are present.
                if (param.length > 4) {
                    request = new com.aldalix.network.Appointment(getActivity());
                    if (!isUpdate){
                        request.saveAppointment(param[userIdIndex], param[restaurantIdIndex], param[commentIndex], param[dateIndex],param[timeIndex]);
                    } else {
                        // An update also sends the status, the literal "user" and the appointment id.
                        request.updateAppointment(param[userIdIndex], param[restaurantIdIndex], param[commentIndex], param[dateIndex],param[timeIndex],appointment.getStatus(),"user",appointment.getAppointmentId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A fresh, unanswered request: onPostExecute then shows its failure alert.
                request = new com.aldalix.network.Appointment(getActivity());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so both the catch block and onPostExecute can dismiss it.
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips all dialog work once the hosting activity has been destroyed.
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (!isCancelled()) {
                    // A success value of 1 shows the success alert and pops back; any other value
                    // shows the message from the request.
                    if (request.getSuccess() == 1) {
                        AppUtils.showAlertAndPopBack(getActivity(), getString(R.string.app_name), getString(R.string.alert_save_appointment_successfully));
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                    }
                }
            }
        }
    }
}
