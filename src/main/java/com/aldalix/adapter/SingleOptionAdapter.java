/*
 * Shows a modifier group's options as single-choice rows; a tap clears the previously tapped
 * option, selects the tapped one and redraws the list. Which row looks checked comes only from
 * selectedPosition, which starts at -1 and changes only on taps, not from the options' own
 * selected flags.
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

public class SingleOptionAdapter extends BaseAdapter {

	private Context 					context;
	private LayoutInflater 				inflater;
	/**
	 * -1 means no option has been tapped since this adapter was built.
	 */
	private int 						selectedPosition = -1;
	private ArrayList<ModifierOption> 	options;

	public SingleOptionAdapter(Context context, ArrayList<ModifierOption> options) {
		this.context 		= context;
		this.inflater		= LayoutInflater.from(context);
		this.options		= options;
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
		SingleOptionHolder holder;
		
		if (view == null) {
			
			view = inflater.inflate(R.layout.row_menu_detail_chb, parent, false);

			holder = new SingleOptionHolder(view);

			view.setTag(holder);
		} else {
			holder = (SingleOptionHolder) view.getTag();
		}

		// Both branches set the state, so a recycled row never keeps a stale check.
		if (selectedPosition == position) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		holder.checkBox.setText(options.get(position).getName());
		
		// A price that AppUtils.isZeroValue treats as zero leaves the price text empty.
		if (!AppUtils.isZeroValue(options.get(position).getPrice())) {
			holder.priceView.setText(context.getString(R.string.fragment_menu_tv_price_with_dollar, options.get(position).getPrice()));
		} else {
			holder.priceView.setText("");
		}

		// The tag holds the position so the listener reads the row it belongs to at click time.
		holder.checkBox.setTag(position);

		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				int pos = Integer.parseInt(view.getTag().toString());

				// The old option is cleared before the new one is set, so tapping the checked row
				// again leaves it selected; tapping row 1 and then row 3 clears option 1, selects
				// option 3 and sets selectedPosition to 3.
				if (selectedPosition != -1) {
					options.get(selectedPosition).setSelected(false);
				}
				options.get(pos).setSelected(true);

				selectedPosition = pos;

				notifyDataSetChanged();
			}
		});

		return view;
	}

	public class SingleOptionHolder {

		private CheckedTextView 			checkBox;
		private TextView 					priceView;

		public SingleOptionHolder(View view) {
			checkBox = (CheckedTextView) view.findViewById(R.id.row_menu_detail_chb_chtv_name);
			
			priceView	= (TextView) view.findViewById(R.id.row_menu_detail_chb_tv_price);
		}
	}
}
