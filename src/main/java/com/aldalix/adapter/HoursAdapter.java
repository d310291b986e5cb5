/*
 * Turns a restaurant's weekly opening-hour entries into display rows. groupDays counts entries per
 * weekday into dayCounts and tallies all-day entries in allDayCount. Unless that tally is exactly
 * 6, mergeHours rebuilds the list through mergeList. Merging folds a shift that ends at midnight
 * into the next day's row, turns closed entries into "Closed" rows and extends Sunday's last row
 * over a Monday midnight shift. The helpers pass state through shared fields that each step sets
 * before addEntry snapshots them, so call order matters.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.OpeningHour;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HoursAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<OpeningHour> hoursList;
	private LayoutInflater inflater;
	private String TAG = HoursAdapter.class.getSimpleName();
	private String lastDay = "", currentDay = "", dayName = "", status = "", nextDay = "", closeTime = "", openTime = "",
			nextOpenTime = "", nextCloseTime = "", hoursId = "";
	private int allDayCount = 0;
	private ArrayList<OpeningHour> mergeList;
	private String selectedDay = "";
	private String[] wk = new String[] { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };
	private int[] dayCounts = new int[] { 0, 0, 0, 0, 0, 0, 0 };

	public HoursAdapter(Context context, ArrayList<OpeningHour> hoursList, String selectedDay) {
		this.context = context;
		this.selectedDay = selectedDay;
		// The entries are copied, so mergeHours, which clears and refills hoursList, leaves the
		// caller's list untouched.
		this.hoursList = new ArrayList<OpeningHour>();
		this.hoursList.addAll(hoursList);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mergeList = new ArrayList<OpeningHour>();
		groupDays();

	}

	// counts the entries of each weekday, then merges the rows
	private void groupDays() {
		int dayCount = 1;
		for (int i = 0; i < hoursList.size(); i++) {
			if (dayName.equalsIgnoreCase(""))
				dayName = hoursList.get(i).getDay();
			// On the last entry there is no next one, so nextDay keeps the value read on the
			// previous pass.
			if (hoursList.size() != i + 1)
				nextDay = hoursList.get(i + 1).getDay();

			if ((i + 1) < hoursList.size()) {
				if (dayName.equalsIgnoreCase(nextDay))
					dayCount++;
			}
			for (int j = 0; j < wk.length; j++) {
				if (wk[j].equalsIgnoreCase(dayName))
					dayCounts[j] = dayCount;
			}

			// A day change ends the run: its entries are checked for all-day hours, and counting
			// restarts at 1 for the new day.
			if (!nextDay.equalsIgnoreCase(dayName)) {
				countMatchingHours(dayCount, i);
				dayName = nextDay;
				dayCount = 1;
			}
		}

		// With exactly six all-day matches the rows stay unmerged; an empty list is never merged.
		if (allDayCount != 6 && !hoursList.isEmpty()) {
			closeTime = "";
			openTime = "";
			mergeHours();
		}
	}

	/**
	 * Adds to allDayCount when a single entry opens and closes at the same time, or when an entry
	 * does that and the next one opens at that close time. Both sides pass through the midnight
	 * normalisation first.
	 */
	private void countMatchingHours(int dayCount, int i) {
		if (dayCount == 1) {
			openTime = getOpenTime(i);
			closeTime = getCloseTime(i);
			if (openTime.equalsIgnoreCase(closeTime)) {
				allDayCount++;
			}
		} else if (dayCount >= 2) {
			// The run occupies indices i - dayCount + 1 through i. k covers all but the last, so
			// each checked entry has a successor: dayCount 3 at i 8 checks entry 6 against 7 and
			// entry 7 against 8.
			for (int k = 1; k < dayCount; k++) {
				openTime = getOpenTime(i - dayCount + k);
				closeTime = getCloseTime(i - dayCount + k);
				if (openTime.equalsIgnoreCase(closeTime)) {
					openTime = getOpenTime(i - dayCount + k + 1);
					closeTime = getCloseTime(i - dayCount + k);
					if (closeTime.equalsIgnoreCase(openTime)) {
						allDayCount++;
					}
				}
			}
		}
	}

	/**
	 * Walks the entries through mergeDay, which may consume two at once and returns the index to
	 * continue from. It then patches the Sunday and Monday rows in mergeList and copies the result
	 * into hoursList. Index 0 is read as Monday's first entry and the last index as Sunday's last;
	 * groupDays guarantees the list is non-empty here.
	 */
	private void mergeHours() {
		int mondayCount = 0, sundayCount = 0;
		mergeList.clear();
		dayName = "";
		for (int i = 0; i < hoursList.size(); i++) {
			status = hoursList.get(i).getStatus();
			if (TextUtils.isEmpty(dayName))
				dayName = hoursList.get(i).getDay();
			if (i < hoursList.size()) {
				// Taking the returned index lets the loop's i++ skip an entry that mergeDay folded
				// into the previous row.
				i = mergeDay(i, i + 1);
			}
		}
		for (int k = 0; k < dayCounts.length; k++) {
			if (wk[k].equalsIgnoreCase(wk[0])) {
				mondayCount = dayCounts[k];
			}
			if (wk[k].equalsIgnoreCase(wk[6])) {
				sundayCount = dayCounts[k];
			}
		}

		/****************************************************************************************
		 * only for first and last merge days
		 **/
		openTime = getOpenTime(hoursList.size() - 1);
		closeTime = getCloseTime(hoursList.size() - 1);
		nextOpenTime = getOpenTime(0);
		nextCloseTime = getCloseTime(0);
		// status is now that of Sunday's last entry; a status of "close" skips the wrap-around
		// rewrite below.
		status = hoursList.get(hoursList.size() - 1).getStatus();
		if (mondayCount >= 1) {
			// if the last element closing time matches with first elements
			// opening time then display
			// it as one row otherwise display first elt as a separate row and
			// last elt separate row

			if (closeTime.equalsIgnoreCase(nextOpenTime)) {
				closeTime = nextCloseTime;
			}
		}

		if (!status.equalsIgnoreCase("close")) {
			if (sundayCount >= 1) {
				// only for first and last merge days

				if (mondayCount == 1) {
					// With a single Monday entry folded into Sunday, Monday's first row becomes a
					// "Closed" row. Sunday's last row is replaced by one spanning openTime to the
					// extended closeTime.
					OpeningHour hour = new OpeningHour();
					OpeningHour hour2 = new OpeningHour();
					// After the rewrite above, closeTime usually equals nextCloseTime, so the
					// second test is the one that matches. For example, Sunday 6:00 PM to 11:59 PM
					// with Monday 12:00 AM to 2:00 AM gives closeTime "2:00 AM", which fails this
					// test but passes the next.
					if (closeTime.equalsIgnoreCase(nextOpenTime)) {
						mergeList.remove(0);
						hour.setDay(wk[0]);
						hour.setId(hoursId);
						hour.setOpenTime(context.getString(R.string.restaurant_closed));
						hour.setCloseTime("");
						mergeList.add(0, hour);
						mergeList.remove((mergeList.size()) - 1);
						hour2.setDay(wk[6]);
						hour2.setId(hoursId);
						hour2.setOpenTime(openTime);
						hour2.setCloseTime(closeTime);
						mergeList.add(mergeList.size(), hour2);
						mergeList.trimToSize();
					} else if (closeTime.equalsIgnoreCase(nextCloseTime) && nextOpenTime.equalsIgnoreCase("12:00 AM")) {
						mergeList.remove(0);
						hour.setDay(wk[0]);
						hour.setId(hoursId);
						hour.setOpenTime(context.getString(R.string.restaurant_closed));
						hour.setCloseTime("");
						mergeList.add(0, hour);
						mergeList.remove((mergeList.size()) - 1);
						hour2.setDay(wk[6]);
						hour2.setId(hoursId);
						hour2.setOpenTime(openTime);
						hour2.setCloseTime(closeTime);
						mergeList.add(mergeList.size(), hour2);
						mergeList.trimToSize();
					}
				}
				// With several Monday entries, only Sunday's last row is replaced by the spanning
				// one. Monday's first row is then dropped, leaving Monday's later shifts.
				if (mondayCount > 1) {
					OpeningHour hour = new OpeningHour();
					if (closeTime.equalsIgnoreCase(nextOpenTime)) {
						mergeList.remove((mergeList.size()) - 1);
						hour.setDay(wk[6]);
						hour.setId(hoursId);
						hour.setOpenTime(openTime);
						hour.setCloseTime(closeTime);
						mergeList.add(mergeList.size(), hour);
						mergeList.remove(0);
						mergeList.trimToSize();

					} else if (closeTime.equalsIgnoreCase(nextCloseTime) && nextOpenTime.equalsIgnoreCase("12:00 AM")) {
						mergeList.remove((mergeList.size()) - 1);
						hour.setDay(wk[6]);
						hour.setId(hoursId);
						hour.setOpenTime(openTime);
						hour.setCloseTime(closeTime);
						mergeList.add(mergeList.size(), hour);
						mergeList.remove(0);
						mergeList.trimToSize();
					}
				}

			}
		}
		hoursList.clear();
		hoursList.addAll(mergeList);
	}

	/**
	 * Emits the row or rows for the entry at preIndex by comparing it with the entry at nextIndex,
	 * and returns the last index it consumed. For the final entry nextIndex equals the size, so
	 * the next-entry fields keep their earlier values.
	 */
	private int mergeDay(int preIndex, int nextIndex) {
		String nextDayName = "";
		int preDayCount = 0, nextDayCount = 0;
		openTime = getOpenTime(preIndex);
		closeTime = getCloseTime(preIndex);
		hoursId = hoursList.get(preIndex).getId();
		if (nextIndex != hoursList.size()) {
			nextDay = hoursList.get(nextIndex).getDay();
			nextOpenTime = getOpenTime(nextIndex);
			nextCloseTime = getCloseTime(nextIndex);
		}

		// Finds this day's entry count and that of the following weekday; Sunday, the last
		// weekday, pairs with itself.
		for (int i = 0; i < dayCounts.length; i++) {

			if (wk[i].equalsIgnoreCase(dayName)) {
				preDayCount = dayCounts[i];
				if (i != dayCounts.length - 1)
					nextDayName = wk[i + 1];
				else
					nextDayName = wk[i];
			}
			if (wk[i].equalsIgnoreCase(nextDayName)) {
				nextDayCount = dayCounts[i];
			}
		}

		// Nothing is emitted unless both this day and the following weekday have at least one
		// entry.
		if (preDayCount >= 1 && nextDayCount >= 1) {
			if (!dayName.equalsIgnoreCase(nextDay)) {
				// a day open until midnight is merged with the next day's row

				if (closeTime.equalsIgnoreCase(nextOpenTime)
						&& closeTime.equalsIgnoreCase("12:00 AM")
						&& !openTime.equalsIgnoreCase("12:00 AM")) {

					// Example: Friday 5:00 PM to 11:59 PM followed by a sole Saturday entry 12:00
					// AM to 1:00 AM gives a Friday row 5:00 PM to 1:00 AM and a Saturday "Closed"
					// row. The method then returns preIndex + 1, so Saturday's entry is skipped.
					closeTime = nextCloseTime;
					addEntry();

					if (nextDayCount == 1) {
						dayName = nextDay;
						openTime = context.getString(R.string.restaurant_closed);
						closeTime = "";
						addEntry();
					}
					if (nextIndex != hoursList.size() - 1) {
						dayName = hoursList.get(nextIndex + 1).getDay();
					}
					preIndex += 1;
				} else {
					if (status.equalsIgnoreCase("close")) {
						openTime = context.getString(R.string.restaurant_closed);
						closeTime = "";
						addEntry();
					} else
						addEntry();
					dayName = nextDay;
				}
			} else {
				// Same-day case: a closed entry yields a "Closed" row and also consumes the next
				// entry of that day, moving dayName on to the entry after it.
				if (status.equalsIgnoreCase("close")) {
					openTime = context.getString(R.string.restaurant_closed);
					closeTime = "";
					addEntry();
					if (dayName.equalsIgnoreCase(nextDay)) {
						preIndex += 1;
						if (preIndex != hoursList.size() - 1) {
							try {
								dayName = hoursList.get(preIndex + 1).getDay();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				} else {
					addEntry();
					dayName = nextDay;
				}
			}
		}
		return preIndex;
	}

	/**
	 * Maps 11:59 PM to 12:00 AM, so a shift ending just before midnight compares equal to one
	 * starting at midnight.
	 */
	private String getOpenTime(int index) {
		String oTime = hoursList.get(index).getOpenTime();
		if (oTime.equalsIgnoreCase("11:59 PM"))
			oTime = "12:00 AM";
		return oTime;
	}

	private String getCloseTime(int index) {
		String cTime = hoursList.get(index).getCloseTime();
		if (cTime.equalsIgnoreCase("11:59 PM"))
			cTime = "12:00 AM";
		return cTime;
	}

	/**
	 * Snapshots the shared fields as they stand, so callers set dayName, openTime and closeTime
	 * first.
	 */
	private void addEntry() {
		OpeningHour hour = new OpeningHour();
		hour.setDay(dayName);
		hour.setId(hoursId);
		hour.setOpenTime(openTime);
		hour.setCloseTime(closeTime);
		mergeList.add(hour);
	}

	public OpeningHour getHours(int position) {
		return hoursList.get(position);
	}

	@Override
	public int getCount() {

		return hoursList.size();
	}

	@Override
	public Object getItem(int position) {
		return getHours(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class HoursViewHolder {
		private TextView dayView, timeView;
		private LinearLayout parentLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HoursViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_hours, parent, false);

			holder = new HoursViewHolder();
			holder.dayView = (TextView) convertView.findViewById(R.id.row_hours_day);
			holder.timeView = (TextView) convertView.findViewById(R.id.row_hours_time);
			holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.row_hours_ll_parent);

			convertView.setTag(holder);
		} else {
			holder = (HoursViewHolder) convertView.getTag();
		}

		// lastDay is the day of the row above this one. The first row of a day shows the day
		// name; later rows of the same day leave it blank and drop the padding.
		DateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.US);
		String day = dateFormat.format(Calendar.getInstance().getTime());
		OpeningHour openingHour = getHours(position);
		String openingHoursStr = openingHour.getOpenTime();
		String closingHoursStr = openingHour.getCloseTime();

		if (closingHoursStr.equalsIgnoreCase("11:59 PM"))
			closingHoursStr = "12:00 AM";
		if (closingHoursStr.equalsIgnoreCase("11:59 AM"))
			closingHoursStr = "12:00 PM";

		currentDay = openingHour.getDay();
		lastDay = position > 0 ? getHours(position - 1).getDay() : "";
		if (currentDay.equalsIgnoreCase(lastDay)) {
			holder.parentLayout.setPadding(0, 0, 0, 0);
			holder.dayView.setText("");
			if (selectedDay.equalsIgnoreCase(currentDay)) {
				holder.dayView.setTypeface(null, Typeface.BOLD);
				holder.timeView.setTypeface(null, Typeface.BOLD);
				holder.timeView.setText(openingHoursStr + " - " + closingHoursStr);
			} else {
				holder.dayView.setTypeface(null, Typeface.NORMAL);
				holder.timeView.setTypeface(null, Typeface.NORMAL);
				holder.timeView.setText(openingHoursStr + " - " + closingHoursStr);

			}

		} else {

			lastDay = currentDay;
			holder.dayView.setText(openingHour.getDay());
			if (selectedDay.equalsIgnoreCase(currentDay)) {
				holder.dayView.setTypeface(null, Typeface.BOLD);
				holder.timeView.setTypeface(null, Typeface.BOLD);
				if (openingHour.getCloseTime().equals(""))
					holder.timeView.setText(openingHoursStr);
				else
					holder.timeView.setText(openingHoursStr + " - " + closingHoursStr);

			} else {
				if (openingHour.getCloseTime().equals(""))
					holder.timeView.setText(openingHoursStr);
				else
					holder.timeView.setText(openingHoursStr + " - " + closingHoursStr);
			}

		}

		// Same-day rows always join the two times with " - ", so one with an empty close time ends
		// in " - "; when the whole text is "Closed - " it is cleared.
		if (holder.timeView.getText().toString().equalsIgnoreCase("Closed - "))
			holder.timeView.setText("");

		return convertView;
	}

}
