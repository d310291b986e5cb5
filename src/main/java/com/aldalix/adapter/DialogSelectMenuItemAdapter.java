/*
 * Feeds a dialog list with one row per entry of titles, each row showing its title and, when
 * showPrice is set, the price at the same index. Rows are recycled through a DialogItemHolder
 * stored as the view's tag, so getView looks up the two text views only when it inflates a new
 * row. The prices list is read only when showPrice is true, and then it must have at least as many
 * entries as titles.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drfine.R;

import java.util.ArrayList;

public class DialogSelectMenuItemAdapter extends BaseAdapter {
	
	private Context 			context;
	private ArrayList<String> 	titles;
	private ArrayList<String> 	prices;
	/**
	 * Set once at construction and applied to every row alike.
	 */
	private boolean 			showPrice;
	private LayoutInflater		inflater;
	
	private class DialogItemHolder {
		private TextView 		titleView;
		private TextView 		priceView;
	}

	public DialogSelectMenuItemAdapter(Context context, ArrayList<String> titles, ArrayList<String> prices, boolean showPrice) {
		this.context 		= context;
		this.showPrice		= showPrice;
		this.titles			= titles;
		this.prices			= prices;
		inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Leaves prices null; getView reads prices only when showPrice is true, so this form relies on
	 * showPrice being false.
	 */
	public DialogSelectMenuItemAdapter(Context context, ArrayList<String> titles, boolean showPrice) {
		this.showPrice		= showPrice;
		this.titles			= titles;
		this.context 		= context;
		inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DialogItemHolder holder;
		if ( view == null) {
			holder = new DialogItemHolder();
			view = inflater.inflate(R.layout.row_dialog_select_menu_item, null);
			holder.titleView = (TextView) view.findViewById(R.id.row_dialog_select_menu_item_tv_title);
			holder.priceView = (TextView) view.findViewById(R.id.row_dialog_select_menu_item_tv_price);
			view.setTag(holder);
		} else {
			holder = (DialogItemHolder) view.getTag();
		}
		
		holder.titleView.setText(titles.get(position));
		if (showPrice) {
			holder.priceView.setVisibility(View.VISIBLE);
			// The price is shown as given with a "$ " prefix, so "4.50" appears as "$ 4.50".
			holder.priceView.setText("$ "+prices.get(position));	
		} else {
			holder.priceView.setVisibility(View.GONE);
		}
		
		return view;
	}

}
