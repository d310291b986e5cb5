/*
 * Backs an expandable menu list in which groups holds category names in display order and
 * childrenMap maps each name to its items, so the child at group g, position c is
 * childrenMap.get(groups.get(g)).get(c). Group rows show the name and an arrow that follows the
 * expanded state. Child rows show name, description and price, and switch between an image style
 * and a plain style depending on whether the item's image URL contains "noimage". Child rows cache
 * their views in a MenuItemHolder tag so recycled rows skip the lookups. Every name in groups
 * needs an entry in childrenMap, since counts and lookups use the map's result without a null
 * check.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.MenuListItem;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

	/**
	 * Keyed by the strings in groups; each list's order is the child order within that group.
	 */
	private HashMap<String, ArrayList<MenuListItem>> 	childrenMap;
	private List<String> 							groups;
	private Context 								context;
	private final LayoutInflater 					inflater;

	public ExpandableMenuAdapter(Context context, List<String> groups, HashMap<String, ArrayList<MenuListItem>> childrenMap) {
		this.context 		= context;
		this.groups 		= groups;
		this.childrenMap 	= childrenMap;
		
		inflater = (LayoutInflater) this.context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Same two-step lookup as getChildView: the position picks a group name and the name picks
		// the list.
		return childrenMap.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Ids are child positions, unique only within one group; hasStableIds returns false, so
		// the list does not rely on them across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		
		MenuItemHolder holder;
		
		if (view == null) {

			// Inflating against parent with attachToRoot false lets the row's layout params
			// resolve from the parent while leaving attachment to the list.
			view = inflater.inflate(R.layout.row_menu_exp_item, parent, false);

			holder = new MenuItemHolder();

			holder.nameView 		= (TextView) view.findViewById(R.id.row_menu_exp_item_tv_list_item_name);
			holder.descView			= (TextView) view.findViewById(R.id.row_menu_exp_item_tv_list_item_desc);
			holder.priceView		= (TextView) view.findViewById(R.id.row_menu_exp_item_tv_list_item_price);
			holder.mainLayout		= (LinearLayout) view.findViewById(R.id.row_menu_exp_item_ll_main_tv);
			holder.aboveLayout		= (LinearLayout) view.findViewById(R.id.row_menu_exp_item_ll_main_tv_above);
			holder.imageView		= (ImageView) view.findViewById(R.id.row_menu_exp_item_iv);

			view.setTag(holder);
		} else {

			holder = (MenuItemHolder) view.getTag();
		}
		
		MenuListItem menuItem = childrenMap.get(groups.get(groupPosition)).get(childPosition);
		
		holder.nameView.setText(menuItem.getName());
		
		holder.descView.setText(menuItem.getDescription());
		
		// The price goes through a string resource pattern that takes the item's price as its
		// argument.
		holder.priceView.setText(context.getString(R.string.fragment_menu_tv_price_with_dollar, menuItem.getPrice()));
		
		// Any URL containing "noimage" counts as having no picture; getImageUrl must not return
		// null here.
		if (!menuItem.getImageUrl().contains("noimage")) {
			// Image style: the picture sits under translucent backgrounds and all three texts turn
			// white.
			holder.imageView.setVisibility(View.VISIBLE);
			
			holder.mainLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_menu_item_transparent_for_price));
			
			holder.aboveLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_menu_item_transparent_above_price));
			
			AppUtils.loadImage(context, menuItem.getImageUrl(), holder.imageView);
			
			holder.nameView.setTextColor(Color.WHITE);
			holder.descView.setTextColor(Color.WHITE);
			holder.priceView.setTextColor(Color.WHITE);
			
		} else {
			// Plain style sets every property that the image branch sets, because a recycled row
			// may still carry the other style.
			holder.imageView.setVisibility(View.GONE);
			
			holder.mainLayout.setBackgroundColor(Color.WHITE);
			
			holder.aboveLayout.setBackgroundColor(Color.WHITE);
			
			holder.nameView.setTextColor(Color.BLACK);
			holder.descView.setTextColor(Color.BLACK);
			holder.priceView.setTextColor(context.getResources().getColor(R.color.color_tv_price));
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty list for the group gives a group with no children.
		return childrenMap.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

		// Group rows keep no holder, so the header text and arrow are looked up on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.row_menu_exp_header, parent, false);
		}
		
		TextView tvHeader = (TextView) view.findViewById(R.id.row_menu_exp_header_tv_list_header);
		tvHeader.setText(groups.get(groupPosition));

		ImageView arrowView = (ImageView) view.findViewById(R.id.row_menu_exp_header_iv_down);
		// Expanded groups show img_menu_down and collapsed ones show img_menu_open.
		if (isExpanded) {

			arrowView.setImageResource(R.drawable.img_menu_down);
		} else {

			arrowView.setImageResource(R.drawable.img_menu_open);
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so child clicks reach the list's listeners.
		return true;
	}

	public class MenuItemHolder {
		
		private TextView 			nameView;
		private ImageView 			imageView;
		private TextView 			descView;
		private TextView 			priceView;
		private LinearLayout 		mainLayout;
		private LinearLayout 		aboveLayout;
	}

}
