/*
 * Lists the modifier groups of a menu item, one row per ModifierGroup, each with a header, a line
 * on how many selections are forced or optional, a line on free selections, and a nested list of
 * its options. A group whose selection type is "Single" gets a SingleOptionAdapter, and any other
 * type gets a MultiSelectOptionAdapter bounded by the group's maximum. A new option adapter is
 * built on every getView call, so any state those adapters hold lasts only until the row is bound
 * again.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.CustomComponents.ScrollableListView;
import com.aldalix.model.ModifierGroup;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class MenuModifierAdapter extends BaseAdapter {

	private Context 					context;
	private LayoutInflater 				inflater;
	private ArrayList<ModifierGroup> 	modifiers;

	public MenuModifierAdapter(Context context, ArrayList<ModifierGroup> modifiers) {
		this.context		= context;
		inflater			= LayoutInflater.from(context);
		this.modifiers		= modifiers;
	}

	public ModifierGroup getModifier(int position) {

		return modifiers.get(position);
	}

	@Override
	public int getCount() {

		return modifiers.size();
	}

	@Override
	public Object getItem(int position) {

		return getModifier(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The holder keeps the four child views found once at inflation, so recycled rows skip the
		// lookups.
		ModifierHolder holder;
		if (view == null) {
			
			view = inflater.inflate(R.layout.row_menu_detail_modifier, null);
			
			holder = new ModifierHolder(view);
			
			view.setTag(holder);
		} else {
			holder = (ModifierHolder) view.getTag();
		}

		ModifierGroup modifier = modifiers.get(position);

		holder.headerView.setText(modifier.getName());

		// Requirement "Forced" picks the forced text and any other value picks the optional text,
		// both compared ignoring case.
		if (modifier.getRequirement().equalsIgnoreCase("Forced")) {
			// A maximum of "0" is shown as 1, the same value MultiSelectOptionAdapter uses for a
			// zero maximum; a maximum of "3" fills the pattern with "3".
			if (modifier.getMaxSelections().equalsIgnoreCase("0"))
				holder.forcedView.setText(context.getString(R.string.menu_modifier_forced, "1"));
			else
				holder.forcedView.setText(context.getString(R.string.menu_modifier_forced, modifier.getMaxSelections()));
		} else {
			if (modifier.getMaxSelections().equalsIgnoreCase("0"))
				holder.forcedView.setText(context.getString(R.string.menu_modifier_optional, "1"));
			else
				holder.forcedView.setText(context.getString(R.string.menu_modifier_optional, modifier.getMaxSelections()));
		}
		// Zero free selections clears the text instead of hiding the view, so a recycled row shows
		// nothing left over from another group.
		if (modifier.getFreeSelections().equalsIgnoreCase("0"))
			holder.freeView.setText("");
		else
			holder.freeView.setText(context.getString(R.string.menu_modifier_choose_for_free, modifier.getFreeSelections()));
		
		// After either adapter is set, the nested list's height is resized to fit all its options
		// inside the outer row.
		if (modifier.getSelectionType().equalsIgnoreCase("Single")) {
			SingleOptionAdapter singleAdapter = new SingleOptionAdapter(context, modifiers.get(position).getOptions());
			holder.optionsList.setAdapter(singleAdapter);
		} else {
			// The maximum is passed as the raw string and parsed by the adapter, so it must be an
			// integer string.
			MultiSelectOptionAdapter multiAdapter = new MultiSelectOptionAdapter(context, modifiers.get(position).getOptions(), modifier.getMaxSelections());
			holder.optionsList.setAdapter(multiAdapter);
		}
		
		/**
		 * Given code will set dynamic height of the listview
		 */
		AppUtils.resizeListViewHeight(holder.optionsList);

		return view;
	}
	
	protected class ModifierHolder {
		
		private TextView 			headerView, freeView, forcedView;
		private ScrollableListView 	optionsList;
		
		public ModifierHolder(View view) {
			
			headerView	= (TextView) view.findViewById(R.id.row_menu_detail_modifier_tv_header);
			
			forcedView	= (TextView) view.findViewById(R.id.row_menu_detail_modifier_tv_forced);
			
			freeView	= (TextView) view.findViewById(R.id.row_menu_detail_modifier_tv_free);
			
			optionsList	= (ScrollableListView) view.findViewById(R.id.row_menu_detail_modifier_slv_options);
		}
	}
}
