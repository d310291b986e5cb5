/*
 * Shows a menu item's sizes as single-choice rows: tapping one marks that MenuSize selected,
 * clears the one tapped before and redraws the list. Which row looks checked comes only from
 * selectedPosition, which starts at -1 and changes only on taps, not from the sizes' own selected
 * flags. Names get their first letter upper-cased, and in menu browse mode 1 each row's compound
 * drawables are removed.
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
import com.aldalix.AldaLixApplication;
import com.aldalix.model.MenuSize;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class RadioOptionAdapter extends BaseAdapter {
	
	private Context 				context;
	private AldaLixApplication app;
	private LayoutInflater 			inflater;
	/**
	 * -1 means no size has been tapped since this adapter was built.
	 */
	private int 					selectedPosition = -1;
	private ArrayList<MenuSize> 	choices;

	public RadioOptionAdapter(Context context, ArrayList<MenuSize> choices) {
		this.context 			= context;
		app 					= (AldaLixApplication) context.getApplicationContext();
		this.inflater			= LayoutInflater.from(context);
		this.choices			= choices;
	}

	public MenuSize getChoice(int position) {

		return choices.get(position);
	}

	@Override
	public int getCount() {

		return choices.size();
	}

	@Override
	public Object getItem(int position) {

		return getChoice(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		RadioOptionHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.row_menu_detail_chb, parent, false);

			holder = new RadioOptionHolder(view);

			view.setTag(holder);
		} else {
			holder = (RadioOptionHolder) view.getTag();
		}

		// Every row is set explicitly, so a recycled row never keeps a stale check.
		if (selectedPosition == position) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		String title = choices.get(position).getName();
		
		// "large" becomes "Large"; the name must be non-empty, since charAt(0) throws on an empty
		// string.
		title = Character.toString(title.charAt(0)).toUpperCase()+title.substring(1);
		
		holder.checkBox.setText(title);
		
		if (!AppUtils.isZeroValue(choices.get(position).getPrice())) {
			holder.priceView.setText(context.getString(R.string.fragment_menu_tv_price_with_dollar, choices.get(position).getPrice()));
		} else {
			holder.priceView.setText("");
		}

		// With menu browse mode 1, every row drawn loses its checkbox drawables.
		if(app.getMenuBrowseMode() == 1) {
			holder.checkBox.setCompoundDrawables(null, null, null, null);
		}

		// The tag holds the position so the listener reads the row it belongs to at click time.
		holder.checkBox.setTag(position);

		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				int pos = Integer.parseInt(view.getTag().toString());
				
				// The tapped size is set first and the previous one is cleared only if it is a
				// different row, so tapping the checked row again keeps it selected; tapping row 2
				// and then row 0 clears size 2 and leaves selectedPosition at 0.
				choices.get(pos).setSelected(true);

				if (selectedPosition != -1 && selectedPosition != pos) {
					choices.get(selectedPosition).setSelected(false);
				}

				selectedPosition = pos;

				notifyDataSetChanged();
			}
		});

		return view;
	}

	public class RadioOptionHolder {

		private CheckedTextView checkBox;
		private TextView 		priceView;

		public RadioOptionHolder(View view) {

			checkBox 	= (CheckedTextView) view.findViewById(R.id.row_menu_detail_chb_chtv_name);
			
			priceView	= (TextView) view.findViewById(R.id.row_menu_detail_chb_tv_price);
		}
	}

}
