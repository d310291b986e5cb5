package com.aldalix.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;
import com.quickblox.chat.model.QBChatMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows chat messages as date header rows, the current user's bubbles or other users' bubbles,
 * chosen per row by getItemViewType.
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<QBChatMessage> messages;

    private final int userViewType = 0;
    private final int otherViewType = 1;
    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list never recycles header rows.
     */
    private final int headerViewType = -1;

    private String currentUserId = "";

    public MessageAdapter(Context context, ArrayList<QBChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        UserSession prefs = new UserSession(context);
        // Kept as a string and parsed on every comparison in getItemViewType.
        this.currentUserId = prefs.getChatUserId();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Any exception, such as a non-numeric currentUserId, leaves the type at userViewType.
        try {
            // An isHeader property equal to "true" in any letter case marks a date separator row.
            if (messages.get(position).getProperty("isHeader") != null
                    && messages.get(position).getProperty("isHeader").toString().toLowerCase().equalsIgnoreCase("true")) {
                type = headerViewType;
            } else if (messages.get(position).getSenderId() != Integer.parseInt(currentUserId)) {
                type = otherViewType;
            } else {
                type = userViewType;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // Every branch inflates a new view and ignores convertView, so a recycled row of another
        // layout is never rebound.
        switch (getItemViewType(position)) {
            case headerViewType:
                itemView = LayoutInflater.from(context).inflate(R.layout.row_chat_header, parent, false);

                TextView tvHeader = (TextView) itemView.findViewById(R.id.row_chat_header_tvMessage);

                Calendar sentDay = Calendar.getInstance();

                sentDay.setTimeInMillis(messages.get(position).getDateSent());

                Calendar current = Calendar.getInstance();

                // Both calendars are moved to 00:00:01.000 of their own day, so diff counts whole
                // days. A message from 23:00 yesterday viewed at 08:00 today gives 24 hours and
                // reads Yesterday.
                current.set(Calendar.HOUR, 0);
                current.set(Calendar.MINUTE, 0);
                current.set(Calendar.SECOND, 1);
                current.set(Calendar.MILLISECOND, 0);
                current.set(Calendar.AM_PM, Calendar.AM);

                sentDay.set(Calendar.HOUR, 0);
                sentDay.set(Calendar.MINUTE, 0);
                sentDay.set(Calendar.SECOND, 1);
                sentDay.set(Calendar.MILLISECOND, 0);
                sentDay.set(Calendar.AM_PM, Calendar.AM);


                long diff = (current.getTimeInMillis() - sentDay.getTimeInMillis());

                long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;

                String dateText = "";
                // A send time later than today gives a negative diff and also reads Today.
                if (diff < MILLIS_PER_DAY) {
                    dateText = "Today";
                } else if (diff >= MILLIS_PER_DAY && diff < 2 * MILLIS_PER_DAY) {
                    dateText = "Yesterday";
                } else {
                    // Calendar.MONTH counts from 0, so March (2) is written as 3.
                    String date = sentDay.get(Calendar.DAY_OF_MONTH) + "-"
                            + (sentDay.get(Calendar.MONTH) + 1) + "-"
                            + sentDay.get(Calendar.YEAR);
                    dateText = AppUtils.convertDateFormat("dd-MM-yyyy", "MMM dd yyyy", date);
                }

                tvHeader.setText(dateText);

                break;
            case userViewType:
                itemView = LayoutInflater.from(context).inflate(R.layout.row_user_chat, parent, false);

                MessageViewHolder holder = new MessageViewHolder();

                holder.messageView = (TextView) itemView.findViewById(R.id.row_chat_tvMessage);
                holder.timeView = (TextView) itemView.findViewById(R.id.row_chat_tvTime);
                holder.userView = (TextView) itemView.findViewById(R.id.row_chat_tvUser);

                bindMessage(position, holder);
                break;
            case otherViewType:
                itemView = LayoutInflater.from(context).inflate(R.layout.row_other_user_chat, parent, false);

                MessageViewHolder otherHolder = new MessageViewHolder();

                otherHolder.messageView = (TextView) itemView.findViewById(R.id.row_chat_tvMessage);
                otherHolder.timeView = (TextView) itemView.findViewById(R.id.row_chat_tvTime);
                otherHolder.userView = (TextView) itemView.findViewById(R.id.row_chat_tvUser);

                bindMessage(position, otherHolder);
                break;
        }

        return itemView;
    }

    private void bindMessage(int position, MessageViewHolder holder) {
        holder.messageView.setText(messages.get(position).getBody());

        Calendar calendar = Calendar.getInstance();

        long time = messages.get(position).getDateSent();

        // A 10-digit timestamp is in seconds; anything else falls back to the current time
        String timestamp = String.valueOf(time);
        // Epoch seconds have 10 digits for values from 1,000,000,000 to 9,999,999,999, while epoch
        // milliseconds have 13.
        if ((timestamp.length() == 10 && timestamp.length() != 0)) {
            time = time * 1000;
        } else {
            time = calendar.getTimeInMillis();
        }

        calendar.setTimeInMillis(time);
        // Calendar.HOUR runs from 0 to 11, so noon and midnight read 0 and are shown as 12. For
        // example, 00:05 becomes 12:05 am and 13:07 becomes 01:07 pm.
        String hours = String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.HOUR));

        if (hours.equalsIgnoreCase("00")) {
            hours = "12";
        }

        String minutes = String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MINUTE));
        String ampm = calendar.get(Calendar.AM_PM) == Calendar.AM ? " am" : " pm";

        holder.timeView.setText(hours + ":" + minutes + ampm);
        // Layouts without row_chat_tvUser leave this null; where it is present it always reads
        // Doctor.
        if (holder.userView != null) {
            holder.userView.setText("Doctor");
        }
    }

    private class MessageViewHolder {
        private TextView messageView;
        private TextView timeView;
        private TextView userView;
    }
}
