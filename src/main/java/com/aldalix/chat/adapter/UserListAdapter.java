package com.aldalix.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/**
 * Lists users by login in a multiple-choice row, whose checked state the ListView's choice mode
 * controls.
 */
public class UserListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<QBUser> users;

    public UserListAdapter(Context context, ArrayList<QBUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as is, and only its text1 label is rebound.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
        }

        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        textView.setText(users.get(position).getLogin());

        return row;
    }
}
