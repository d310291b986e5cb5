/*
 * Supplies spinner rows for a list of countries. The drop-down always shows each country's name.
 * The closed spinner shows either the secondary name or the name, each in its own layout,
 * depending on useSecondaryName. Each bind records the bound country in lastBoundCountry.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.Country;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends ArrayAdapter<Country> {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Country> countries;
	private Country lastBoundCountry = null;
	private final boolean useSecondaryName;

	public CountrySpinnerAdapter(final Context context, int textViewResourceId, ArrayList<Country> countries,boolean useSecondaryName) {
		// The same list is given to ArrayAdapter, so getCount and getItem come from the superclass
		// over the list this class indexes.
		super(context, textViewResourceId, countries);
		this.context = context;
		this.countries = countries;
		this.useSecondaryName=useSecondaryName;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * A new row is inflated on every call and convertView is never reused. lastBoundCountry only
	 * records the last country bound to a view, not the spinner's selection.
	 */
	public View getCountryView(int position, ViewGroup parent) {
		View row = this.inflater.inflate(R.layout.row_country_spinner, parent, false);
		lastBoundCountry = this.countries.get(position);
		TextView nameView = (TextView) row.findViewById(R.id.country_spinner_tv_country_name);
		nameView.setText(lastBoundCountry.getName());
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each drop-down row is freshly inflated.
		return getCountryView(position, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		// Both layouts must contain a TextView with id country_spinner_tv_country_name, because
		// the lookup below uses that one id for either layout.
		if(useSecondaryName) {
			row = this.inflater.inflate(R.layout.row_country_spinner, parent, false);
		} else {
			row = this.inflater.inflate(R.layout.row_add_card_country_spinner, parent, false);
		}
		
		lastBoundCountry = countries.get(position);
		TextView nameView = (TextView) row.findViewById(R.id.country_spinner_tv_country_name);
		if(useSecondaryName) {
			nameView.setText(lastBoundCountry.getSecondaryName());
		} else {
			nameView.setText(lastBoundCountry.getName());
		}
		
		return row;
	}
}
