/*
 * Shows a modifier group's options as checkable rows and lets the user tick several, up to
 * maxSelections. The checked state lives on each ModifierOption, while selectedCount tracks how
 * many are ticked, starting from those already selected when the adapter is built and moving by
 * one on each accepted tap. Each tap updates the option and then calls notifyDataSetChanged, so
 * rows are redrawn from the options.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.ModifierOption;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class MultiSelectOptionAdapter extends BaseAdapter {

	private Context 						context;
	private LayoutInflater 					inflater;
	private ArrayList<ModifierOption> 		options;
	/**
	 * The constructor always overwrites this, so getView never sees -1.
	 */
	private int 							maxSelections = -1;
	/**
	 * Counts the checked options, starting from those already checked when the adapter is built.
	 */
	private int 							selectedCount = 0;

	public MultiSelectOptionAdapter(Context context, ArrayList<ModifierOption> options, String maxSelections) {
		this.context 			= context;
		this.inflater			= LayoutInflater.from(context);
		this.options			= options;
		// Throws NumberFormatException when the string is not an integer.
		this.maxSelections		= Integer.parseInt(maxSelections);
		// a maximum of zero still allows one selection
		if ( this.maxSelections == 0 ) {
			this.maxSelections = 1;
		}
		for (ModifierOption option : options) {
			if (option.isSelected())
				selectedCount++;
		}
	}

	public ModifierOption getOption(int position) {

		return options.get(position);
	}

	@Override
	public int getCount() {

		return options.size();
	}

	@Override
	public Object getItem(int position) {

		return getOption(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		MultiOptionHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.row_menu_detail_chb, parent, false);
			holder = new MultiOptionHolder(view);
			view.setTag(holder);
		} else {
			holder = (MultiOptionHolder) view.getTag();
		}

		// The checked state is read from the option on every bind, so a recycled row shows its new
		// option's state.
		holder.checkBox.setChecked(options.get(position).isSelected());
		holder.checkBox.setText(options.get(position).getName());
		// A price that AppUtils.isZeroValue treats as zero leaves the price text empty.
		if (!AppUtils.isZeroValue(options.get(position).getPrice()))
			holder.priceView.setText(context.getString(R.string.fragment_menu_tv_price_with_dollar, options.get(position).getPrice()));
		else
			holder.priceView.setText("");
		// The position is kept in the tag so the listener uses the row's current position; each
		// bind replaces both the tag and the listener on a recycled view.
		holder.checkBox.setTag(position);
			
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				int pos = Integer.parseInt(view.getTag().toString());
				
				boolean selected = options.get(pos).isSelected();
				
				if (!selected) {
					
					// With a maximum of 2 and two ticked, the counts are equal, so the alert shows
					// and nothing changes; with one ticked, the count becomes 2 and the option is
					// checked.
					if (maxSelections != selectedCount) {
						
						selectedCount++;
						
						options.get(pos).setSelected(!selected);
					} else {
						AppUtils.showAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.alert_you_can_select_maximum_upto_options, maxSelections));
					}
				} else {
					// Unticking is always allowed and lowers the count.
					selectedCount--;
					
					options.get(pos).setSelected(!selected);
				}
				
				notifyDataSetChanged();
			}
		});

		return view;
	}

	public class MultiOptionHolder {

		private CheckedTextView 	checkBox;
		private TextView 			priceView;

		public MultiOptionHolder(View view) {
			checkBox = (CheckedTextView) view.findViewById(R.id.row_menu_detail_chb_chtv_name);
			priceView = (TextView) view.findViewById(R.id.row_menu_detail_chb_tv_price);
		}
	}

}
