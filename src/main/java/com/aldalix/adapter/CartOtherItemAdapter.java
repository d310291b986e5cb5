/*
 * Lists the modifiers of one cart item, one row each with the name and, unless it is zero, a price
 * formatted with the dollar string. Rows are reused through a holder kept in the view tag, as in
 * the other adapters. CartAdapter builds a new instance for each cart row it binds.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.CartModifier;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class CartOtherItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This initial empty list is replaced by the constructor argument, so the list passed in must
     * not be null.
     */
    private ArrayList<CartModifier> items = new ArrayList<>();
    private Context context;

    public CartOtherItemAdapter(Context context, ArrayList<CartModifier> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public CartModifier getOtherItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getOtherItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        CartOtherItemViewHolder holder;
        if (row == null) {
            row = inflater.inflate(R.layout.row_my_cart_lv_other_item, null);
            holder = new CartOtherItemViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (CartOtherItemViewHolder) row.getTag();
        }

        holder.nameView.setText(items.get(position).getName());

        // A zero price is cleared to an empty string rather than left alone, so a recycled row
        // does not keep showing the price of its previous modifier.
        if (!AppUtils.isZeroValue(items.get(position).getPrice())) {
            holder.priceView.setText(context.getString(R.string.fragment_menu_detail_tv_price_with_dollar,
                    items.get(position).getPrice()));
        } else {
            holder.priceView.setText("");
        }
        return row;
    }

    protected class CartOtherItemViewHolder {
        private TextView nameView;
        private TextView priceView;

        public CartOtherItemViewHolder(View row) {
            nameView = (TextView) row.findViewById(R.id.row_cart_other_item_tv_name);
            priceView = (TextView) row.findViewById(R.id.row_cart_other_item_tv_price);
        }
    }
}
