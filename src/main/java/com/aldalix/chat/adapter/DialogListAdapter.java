package com.aldalix.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.cache.BundleStore;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.quickblox.chat.model.QBChatDialog;

import java.util.ArrayList;

/**
 * Lists chat dialogs with a letter avatar, the last message and an unread count. The list is held
 * by reference, so callers must call notifyDataSetChanged after changing it.
 */
public class DialogListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<QBChatDialog> dialogs;

    public DialogListAdapter(Context context, ArrayList<QBChatDialog> dialogs) {
        this.context = context;
        this.dialogs = dialogs;
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public Object getItem(int position) {
        return dialogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogViewHolder holder;

        // Rows are inflated once and then recycled; the holder kept in the view tag avoids
        // repeating the findViewById lookups.
        if (convertView == null) {
            holder = new DialogViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_chat_dialogs, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.row_chat_dialogs_tvName);
            holder.messageView = (TextView) convertView.findViewById(R.id.row_chat_dialogs_tvMessage);
            holder.unreadCountView = (TextView) convertView.findViewById(R.id.row_chat_dialogs_tvUnreadCount);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.row_chat_dialogs_ivImage);

            convertView.setTag(holder);
        } else {
            holder = (DialogViewHolder) convertView.getTag();
        }

        holder.messageView.setText(dialogs.get(position).getLastMessage());
        holder.nameView.setText(dialogs.get(position).getName());

        ColorGenerator generator = ColorGenerator.MATERIAL;

        String name = holder.nameView.getText().toString();
        // The dialog name must be non-empty, since substring(0, 1) throws on an empty string.
        String letter = name.substring(0, 1);

        // Round avatar showing the first letter of the dialog name
        TextDrawable colorDrawable = TextDrawable.builder().beginConfig().withBorder(4).bold().endConfig()
                .buildRound(letter.toUpperCase(), generator.getColor(Color.GREEN));

        holder.avatarView.setImageDrawable(colorDrawable);

        // Counts come from the shared bundle that DialogListFragment fills. Bundle.getInt returns
        // 0 for a missing dialog id, so those rows show no count.
        int unreadCount = BundleStore.getInstance().getBundle().getInt(dialogs.get(position).getDialogId());

        if (unreadCount > 0) {
            holder.unreadCountView.setText(String.valueOf(unreadCount));
        } else {
            holder.unreadCountView.setText("");
        }

        return convertView;
    }

    private class DialogViewHolder {
        private TextView nameView;
        private TextView messageView;
        private TextView unreadCountView;
        private ImageView avatarView;
    }
}
