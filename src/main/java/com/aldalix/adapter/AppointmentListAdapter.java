/*
 * Binds a list of appointments into rows that show a reformatted date and time, the notes and a
 * status colored red or green, and lets the user copy one appointment into the device calendar.
 * getView formats the stored date and time once per bind. The calendar icon's click handler passes
 * that same text to addToCalendar, which parses it back into a time and inserts an event through
 * the content resolver.
 */
package com.aldalix.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.Appointment;
import com.aldalix.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AppointmentListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Appointment> appointments;

	public AppointmentListAdapter(Context context,ArrayList<Appointment> appointments) {
		this.context =context;
		this.appointments=appointments;
		//-----------initializing inflator--------
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return appointments.size();
	}
	@Override
	public Object getItem(int position) {
		return getAppointment(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppointmentViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its child views are looked up
		// once and kept in the holder stored as the view's tag, so a recycled row skips the
		// findViewById calls.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.row_appointment_list, parent,false);
			holder = new AppointmentViewHolder();
			holder.dateText=(TextView)convertView.findViewById(R.id.row_appointment_list_tvDate);
			holder.notesText=(TextView)convertView.findViewById(R.id.row_appointment_list_tvNotes);
			holder.statusText=(TextView)convertView.findViewById(R.id.row_appointment_list_tvStatus);
			holder.calendarIcon=(ImageView)convertView.findViewById(R.id.row_appointment_list_ivCalendar);
			convertView.setTag(holder);
		} else {
			holder = (AppointmentViewHolder) convertView.getTag();
		}
		
		// Joins the stored date and time with a space and rewrites them, so a time of 14:30:00 is
		// shown as 02:30 PM followed by the month, day and year.
		final String date=AppUtils.convertDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a MMM dd yyyy", appointments.get(position).getDate()+" "+appointments.get(position).getTime());
		holder.dateText.setText(date);
		holder.notesText.setText(appointments.get(position).getNotes());
		// Matches lowercase substrings, so any status containing "not" or "cancelled" turns red
		// and every other status turns green. For example, "Not Confirmed" and "CANCELLED" are
		// red, "Confirmed" is green, and "Canceled" with one l is green.
		if(appointments.get(position).getStatus().toLowerCase().contains("Not".toLowerCase())||appointments.get(position).getStatus().toLowerCase().contains("Cancelled".toLowerCase())) {
			holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.color_red));
		} else {
			holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.color_green));
		}
		holder.statusText.setText(appointments.get(position).getStatus());
		
		
		// The shown text, written in the device locale, goes to addToCalendar as it is.
		
		holder.calendarIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToCalendar(date,appointments.get(position).getNotes());
				// The alert is shown once insert returns, whatever insert returned.
				AppUtils.showAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.alert_event_added_to_your_calendar));
			}
		});
		
		return convertView;
	}
	
	private class AppointmentViewHolder { 
		private TextView dateText;
		private TextView notesText;
		private TextView statusText;
		private ImageView calendarIcon;
	}
	
	/**
	 * Inserts the event straight into the calendar provider's events table, always under calendar
	 * id 1. The text must match "hh:mm a MMM dd yyyy" in the device locale, as convertDateFormat
	 * writes it. If parsing fails, cal keeps the current time and the event starts now.
	 */
	private void addToCalendar(String date ,String title) {
		ContentValues calEvent = new ContentValues();
		calEvent.put("calendar_id", 1);
		calEvent.put("title", title);
		
		// The pattern and locale match the output side of the convertDateFormat call in getView,
		// so the shown text parses back to the same minute. The seconds are lost in formatting, so
		// the event starts on a whole minute.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a MMM dd yyyy", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		try {
		    cal.setTime(sdf.parse(date));
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		calEvent.put("dtstart", cal.getTimeInMillis());
		// the event ends one hour after it starts
		cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
		calEvent.put("dtend", cal.getTimeInMillis());
		// The device zone is the zone sdf used to parse, so the stored millis and the zone name
		// agree.
		calEvent.put("eventTimezone", TimeZone.getDefault().getID());
		calEvent.put("allDay", 0);
		// status: 0~ tentative; 1~ confirmed; 2~ canceled
		calEvent.put("eventStatus", 1);
		calEvent.put("hasAlarm", 1);
		Uri eventsUri = Uri.parse("content://com.android.calendar/events");
		// The calendar provider rejects this insert with a SecurityException unless WRITE_CALENDAR
		// has been granted.
		context.getContentResolver().insert(eventsUri, calEvent);
	}
	
	public Appointment getAppointment(int position) {
		return appointments.get(position);
	}

}
