/*
 * Shows inbox messages in two row layouts. Appointments get a row with status, notes and a
 * reformatted date; every other type gets an order row that shows either a title or an order
 * total. Each layout has its own view holder kept in the row's tag. "TakeoutReady" rows are shown
 * but cannot be selected.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.InboxMessage;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class InboxAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<InboxMessage> items;
	private Context context;

	public InboxAdapter(Context context, ArrayList<InboxMessage> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids do not tell rows apart.
		return 0;
	}

	private class AppointmentViewHolder {
		private TextView restName, appointmentDate, addedDate, status, notes;
		private ImageView logo;
	}

	private class ItemViewHolder {
		private TextView restName, title, orderTotal, addedDate;
		private ImageView logo;
	}

	@Override
	public boolean isEnabled(int position) {
		// "TakeoutReady" is matched case-sensitively and makes the row non-selectable; other types
		// defer to BaseAdapter.
		if (items.get(position).getType().equals("TakeoutReady")) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InboxMessage item = items.get(position);
		// The type decides both the layout and the holder class read back from a reused view's
		// tag; a reused view of the other layout is not taken.
		if (!item.getType().equalsIgnoreCase("Appointment")) {

			ItemViewHolder holder = null;

			if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
				holder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.row_me_inbox, null);
				holder.restName = (TextView) convertView.findViewById(R.id.row_me_inbox_tv_rest_name);
				holder.title = (TextView) convertView.findViewById(R.id.row_me_inbox_tv_title);
				holder.orderTotal = (TextView) convertView.findViewById(R.id.row_me_inbox_tv_order_total);
				holder.addedDate = (TextView) convertView.findViewById(R.id.row_me_inbox_tv_added_date);
				holder.logo = (ImageView) convertView.findViewById(R.id.row_me_inbox_img_logo);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			AppUtils.loadImage(context, item.getLogoUrl(), holder.logo);

			holder.restName.setText(item.getRestaurantName());
			holder.addedDate.setText(item.getAddedDate());

			// Both views get an explicit visibility each time, because a reused row may still hold
			// the other message type's setting.
			if (item.getType().equals("TakeoutReady")) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(item.getTitle());
				holder.orderTotal.setVisibility(View.GONE);
			} else {
				holder.orderTotal.setVisibility(View.VISIBLE);
				holder.orderTotal.setText("$ " + item.getOrderTotal());
				holder.title.setVisibility(View.GONE);
			}

		} else {

			AppointmentViewHolder holder = null;

			if (convertView == null || !(convertView.getTag() instanceof AppointmentViewHolder)) {
				holder = new AppointmentViewHolder();
				convertView = inflater.inflate(R.layout.row_me_inbox_appointment, null);
				holder.restName = (TextView) convertView.findViewById(R.id.row_me_inbox_tv_rest_name);
				holder.addedDate = (TextView) convertView.findViewById(R.id.row_me_inbox_tv_added_date);
				holder.status = (TextView) convertView.findViewById(R.id.row_me_inbox_appointment_tvStatus);
				holder.appointmentDate = (TextView) convertView.findViewById(R.id.row_me_inbox_appointment_tvDate);
				holder.notes = (TextView) convertView.findViewById(R.id.row_me_inbox_appointment_tvNotes);
				holder.logo = (ImageView) convertView.findViewById(R.id.row_me_inbox_img_logo);
				convertView.setTag(holder);
			} else {
				holder = (AppointmentViewHolder) convertView.getTag();
			}

			AppUtils.loadImage(context, item.getLogoUrl(), holder.logo);
			holder.restName.setText(item.getRestaurantName());
			holder.notes.setText(item.getNotes());
			holder.status.setText(item.getStatus());
			 // Date and time are joined with a space and parsed as "yyyy-MM-dd HH:mm:ss", then
			 // shown time first as "hh:mm a MMM dd yyyy"; a time of 14:30:00 leads with "02:30
			 // PM".
			 String appointmentDate=AppUtils.convertDateFormat("yyyy-MM-dd HH:mm:ss",
			 "hh:mm a MMM dd yyyy", item.getAppointmentDate() + " " + item.getAppointmentTime());
			 holder.appointmentDate.setText(appointmentDate);
			holder.addedDate.setText(item.getCreatedDate());

			// The status is lower-cased and turns red when it contains "not" or "cancelled", such
			// as "Cancelled"; any other status is green. Both branches set the colour, so a reused
			// row never keeps the previous one.
			if (item.getStatus().toLowerCase().contains("Not".toLowerCase())
					|| item.getStatus().toLowerCase().contains("Cancelled".toLowerCase())) {
				holder.status.setTextColor(ContextCompat.getColor(context,
						R.color.color_red));
			} else {
				holder.status.setTextColor(ContextCompat.getColor(context,
						R.color.color_green));
			}

		}

		return convertView;
	}
}
