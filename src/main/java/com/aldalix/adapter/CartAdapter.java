/*
 * Binds cart items to list rows showing name, quantity, price and a nested list of modifiers, plus
 * one action button. The button deletes the item, or toggles its recommended flag when
 * recommendMode is on. A delete tap goes through confirmDelete and then deleteItem, while a
 * recommend tap goes straight to recommendItem. Each starts an AsyncTask on the thread pool that
 * shows the shared progressDialog, calls a network client in the background, then on the UI thread
 * updates UserSession totals, the backing lists and the owning MyCartFragment. cancelTasks cancels
 * whichever task is running and dismisses that dialog.
 */
package com.aldalix.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.CustomComponents.ScrollableListView;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.CartItem;
import com.aldalix.fragment.MyCartFragment;
import com.aldalix.network.CartItemDeleteApi;
import com.aldalix.network.RecommendMenuToggler;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

public class CartAdapter extends BaseAdapter {

    private static final String logTag = CartAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<CartItem> items;
    private Context context;
    private AldaLixApplication app;
    private MyCartFragment fragment;
    /**
     * Shared by both tasks: each onPreExecute overwrites it, so only the most recently shown
     * dialog is tracked here.
     */
    private Dialog progressDialog;
    /**
     * False by default, so rows show the delete button until setRecommendMode(true) is called.
     */
    private boolean recommendMode = false;
    private DeleteItemTask deleteTask;
    private RecommendItemTask recommendTask;

    /**
     * The context is the fragment's activity; the tasks later cast it to HomeActivity, so the
     * fragment must be attached to one when this is built.
     */
    public CartAdapter(MyCartFragment f, ArrayList<CartItem> items) {
        context = f.getActivity();
        app = (AldaLixApplication) context.getApplicationContext();
        fragment = f;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * A new task starts only when there is no previous one or it has finished. A task still
     * PENDING is executed with the menu id and position it was built with, not the new ones. If a
     * task is RUNNING, the tap does nothing.
     */
    private void recommendItem(String menuId, int position) {
        if (AppUtils.isNetworkAvailable(context)) {
            if (recommendTask != null && recommendTask.getStatus() == AsyncTask.Status.PENDING) {
                recommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (recommendTask == null || recommendTask.getStatus() == AsyncTask.Status.FINISHED) {
                recommendTask = new RecommendItemTask(menuId, position);
                recommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.alert_no_internet));
        }
    }

    /**
     * Follows the same start rules as recommendItem, but passes the values as execute parameters:
     * the cart id first and the position as a string second, which are the indices DeleteItemTask
     * reads.
     */
    private void deleteItem(String cartMenuId, String position) {
        if (AppUtils.isNetworkAvailable(context)) {
            if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.PENDING) {
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cartMenuId, position);
            } else if (deleteTask == null || deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                deleteTask = new DeleteItemTask();
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cartMenuId, position);
            }
        } else {
            AppUtils.showAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.alert_no_internet));
        }
    }

    /**
     * The dialog is not cancelable, so only its buttons close it: OK starts the deletion and
     * Cancel just closes it. The message is formatted with the item's name.
     */
    private void confirmDelete(final String cartMenuId, final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.alert_eatoutwith_title));
        builder.setMessage(context.getString(R.string.alert_delete_item, items.get(position).getName()))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        // The position is converted to a String because DeleteItemTask takes
                        // String parameters.
                        deleteItem(cartMenuId, String.valueOf(position));
                    }
                })
                .setNegativeButton(context.getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public CartItem getCartItem(int position) {
        return items.get(position);
    }

    /**
     * Only RUNNING tasks are cancelled. A cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so the list and session updates in the tasks are skipped.
     */
    public void cancelTasks() {
        if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteTask.cancel(true);
        }
        if (recommendTask != null && recommendTask.getStatus() == AsyncTask.Status.RUNNING) {
            recommendTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rows already on screen keep their old button until getView binds them again.
     */
    public void setRecommendMode(boolean recommendMode) {
        this.recommendMode = recommendMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getCartItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        CartItemViewHolder holder;
        if (row == null) {
            row = inflater.inflate(R.layout.row_my_cart, null);
            holder = new CartItemViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (CartItemViewHolder) row.getTag();
        }

        // Set menu detail

        if (items.get(position).getAlternateNameFlag().equalsIgnoreCase(context.getString(R.string.alert_yes))) {
            holder.nameView.setText(items.get(position).getAlternateName());
        } else {
            holder.nameView.setText(items.get(position).getName());
        }
        holder.quantityView.setText(items.get(position).getQuantity());
        holder.priceView.setText(context.getString(R.string.fragment_menu_tv_price_with_dollar,
                items.get(position).getPrice()));

        // A fresh modifier adapter is built on every bind because a recycled row may have belonged
        // to a different cart item.
        CartOtherItemAdapter adapter = new CartOtherItemAdapter(context, items.get(position).getModifiers());
        holder.otherItemsList.setAdapter(adapter);
        AppUtils.resizeListViewHeight(holder.otherItemsList);

        // In recommend mode, the button shows a selected or unselected star depending on the
        // item's current flag; otherwise it shows the delete icon and label.
        if (recommendMode) {
            Drawable deleteIcon;
            if (items.get(position).isRecommended()) {
                deleteIcon = context.getResources().getDrawable(R.drawable.img_star_redeem_selected);
                holder.deleteView.setText(context.getString(R.string.cart_recommend));
            } else {
                deleteIcon = context.getResources().getDrawable(R.drawable.img_star_redeem);
                holder.deleteView.setText(context.getString(R.string.cart_recommended));
            }
            holder.deleteView.setCompoundDrawablesWithIntrinsicBounds(null, deleteIcon, null, null);
        } else {
            Drawable deleteIcon = context.getResources().getDrawable(R.drawable.img_delete_icon);
            holder.deleteView.setCompoundDrawablesWithIntrinsicBounds(null, deleteIcon, null, null);
            holder.deleteView.setText(context.getString(R.string.cart_delete));
        }
        // INVISIBLE keeps the button's space in the layout. While the application reports any
        // pending notifications, neither action can be started from a row.
        if (app.getPendingNotifications() == 0)
            holder.deleteView.setVisibility(View.VISIBLE);
        else
            holder.deleteView.setVisibility(View.INVISIBLE);

        // The click handler reads the position from the tag rather than capturing it, so a
        // recycled row acts on the item it currently shows.
        holder.deleteView.setTag(position);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = Integer.parseInt(view.getTag().toString());
                if (recommendMode)
                    recommendItem(items.get(position).getItemId(), position);
                else
                    confirmDelete(items.get(position).getCartItemId(), position);
            }
        });

        return row;
    }

    private class CartItemViewHolder {
        private TextView nameView, quantityView, priceView, deleteView;
        private ScrollableListView otherItemsList;

        public CartItemViewHolder(View row) {
            nameView = (TextView) row.findViewById(R.id.row_my_cart_tv_name);
            quantityView = (TextView) row.findViewById(R.id.row_my_cart_tv_quantity);
            priceView = (TextView) row.findViewById(R.id.row_my_cart_tv_price);
            deleteView = (TextView) row.findViewById(R.id.row_my_cart_tv_delete);
            otherItemsList = (ScrollableListView) row.findViewById(R.id.row_my_cart_lv_other_item);
        }
    }

    /**
     * Expects params[0] to be the cart item id and params[1] the row position as a string.
     * onPostExecute uses the parsed position to update totals and lists.
     */
    private class DeleteItemTask extends AsyncTask<String, Void, Void> {

        private CartItemDeleteApi client;
        /**
         * Starts as 1 so it first serves as the index of the position parameter, then is replaced
         * by the parsed row position.
         */
        private int position = 1;
        private final int offset = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }

        protected Void doInBackground(String... postParams) {
            Void result = null;
            try {
                // the second parameter carries the row position
                if (postParams.length > position) {
                    position = Integer.parseInt(postParams[position]);
                    client = new CartItemDeleteApi(context);
                    client.deleteCartItem(postParams[offset]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips all UI work once the activity is destroyed, because the dialog and views
            // belong to that activity's window.
            if (!((HomeActivity) context).isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isCancelled()) {
                    // A status code of 1 counts as success; any other value shows the client's
                    // message instead.
                    if (client.getStatusCode() == 1) {
                        UserSession session = new UserSession(context);
                        String type = ((AldaLixApplication) context.getApplicationContext()).getRestaurantType();
                        // For takeout, the item's quantity is subtracted from the cart total: a
                        // total of 5 minus a quantity of 2 leaves 3 and reloads the promo. If the
                        // total reaches 0, the cart count is reset instead. The quantity is read
                        // before the removal below, since afterwards the same index points at the
                        // next item.
                        if (type.equalsIgnoreCase(context.getString(R.string.restaurant_type_takeout))) {
                            session.setCartTotal(session.getCartTotal() - Integer.parseInt(items.get(position).getQuantity()));

                            if (session.getCartTotal() == 0) {
                                session.setCartCount(0);
                            } else {
                                fragment.loadPromo();
                            }
                            fragment.listItems.remove(position);
                            notifyDataSetChanged();
                            ((HomeActivity) context).updateCartCount();
                            fragment.updateEmptyText();
                            fragment.updateCartButton();
                            fragment.updateCartVisibility();
                        } else {
                            // For other restaurant types the dine-in total is reduced, and the
                            // item is removed at the same index from both this adapter's list and
                            // fragment.cartItems.
                            session.setDineInTotal(session.getDineInTotal() - Integer.parseInt(items.get(position).getQuantity()));
                            ((HomeActivity) context).updateCartCount();
                            fragment.updateCartButton();
                            items.remove(position);
                            fragment.cartItems.remove(position);
                            notifyDataSetChanged();
                            fragment.updateEmptyText();
                        }
                    } else {
                        AppUtils.showAlertDialog(context, context.getString(R.string.app_name), client.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Sends the item's current recommended flag to the server and flips the local flag only on
     * success. For example, false is sent and, if the status is 1, the item becomes true.
     */
    private class RecommendItemTask extends AsyncTask<Void, Void, Void> {

        private int position = 0;
        private String id;
        private RecommendMenuToggler client;

        public RecommendItemTask(String id, int position) {
            this.id = id;
            this.position = position;
        }

        protected Void doInBackground(Void... params) {
            Void result = null;
            try {
                client = new RecommendMenuToggler(context);
                // This passes the current flag, not the new one, and reads the items list from the
                // background thread.
                client.setRecommended(id, items.get(position).isRecommended());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(context);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!((HomeActivity) context).isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isCancelled()) {
                    // A status of 1 counts as success; otherwise the client's message is shown and
                    // the flag stays as it was.
                    if (client.getStatus() == 1) {
                        items.get(position).setRecommended(!items.get(position).isRecommended());
                        notifyDataSetChanged();
                    } else {
                        AppUtils.showAlertDialog(context, context.getString(R.string.app_name), client.getMessage());
                    }
                }
            }
        }
    }
}
