/*
 * Lets the user enter a custom menu item with a name, description, price and quantity, and adds it
 * to the cart through the AddToCart request. setupViews reads the menu and size ids from the
 * fragment arguments and starts ItemSizeTask to load the menu details for that id; if that load
 * fails, the screen is popped. Add to Cart goes straight to validateAndSubmit when the session has
 * no pending order. Otherwise VenueCheckTask asks the server first and continues only on status 1.
 * The three AsyncTasks share one progressDialog field, and onDestroyView cancels whichever of them
 * are running and dismisses it.
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.MenuDetailData;
import com.aldalix.network.AddToCart;
import com.aldalix.network.MenuDetailLoader;
import com.aldalix.network.OrderCompletedCheckApi;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

public class MenuCustomFragment extends ActionBarFragment {

    /**
     * Both are read from the fragment arguments under "menuID" and "menuItemSizeId" and default to
     * an empty string when a key is missing. They stay null if the fragment has no arguments.
     */
    private String menuId, menuItemSizeId;

    // widgets
    private TextView addToCartText;
    private TextView quantityText;
    private ImageView minusButton, plusButton;

    private EditText nameEdit;
    private EditText descriptionEdit;
    private EditText priceEdit;


    /**
     * Shared by all three tasks. Each onPreExecute stores its dialog here, so a task started while
     * another runs replaces the reference to the earlier dialog.
     */
    private ProgressDialog progressDialog;
    private ItemSizeTask itemSizeTask;
    private AddToCartTask addToCartTask;
    private VenueCheckTask venueTask;
    /**
     * Filled by ItemSizeTask with the loaded menu details when the response has status 1.
     */
    private MenuDetailData itemSize;

    // other fields
    private int quantity = 1;
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime(), used for the one-second
     * debounce in onClick. The quantity field above starts at 1, and onClick never lets it go
     * below 1.
     */
    private long lastClickTime = 0;

    private AldaLixApplication app;
    /**
     * True when the session's order count for the current restaurant type is zero. After a
     * successful add with no pending order, it makes AddToCartTask show the first-time hint dialog
     * instead of popping back at once.
     */
    private boolean showFirstAddHint = false;

    /**
     * Checks the three text fields and, if they pass, forwards everything to submitAddToCart with
     * the current quantity as a string.
     */
    private void validateAndSubmit() {


        // A restaurant type containing "bar" in any letter case is sent as the dine-in type, and
        // every other type is sent unchanged. For example, "Sports Bar" becomes the dine-in
        // string, while the takeout string passes through as it is.
        String restaurantType = app.getRestaurantType().toLowerCase().contains(
                "Bar".toLowerCase()) ? getString(R.string.restaurant_type_dine_in) : app.getRestaurantType();

        // Checks run in order: name, then price present, then price a plain decimal above zero. A
        // price of ".", "0" or "-2" is rejected. The raw price text is sent, not the parsed float.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.str_please_enter_value_for_name));
        } else if (TextUtils.isEmpty(priceEdit.getText().toString())) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.str_please_enter_value_for_price));
        } else if (!priceEdit.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") || Float.parseFloat(priceEdit.getText().toString()) <= 0) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.str_please_enter_value_more_zero));
        } else {
            submitAddToCart(String.valueOf(quantity), menuId, restaurantType, menuItemSizeId, descriptionEdit.getText().toString(), priceEdit.getText().toString(), nameEdit.getText().toString());
        }

    }

    /**
     * Starts AddToCartTask when the network is available. A null or finished task is replaced by a
     * new one built from these arguments. A pending task is executed with the values it was built
     * with. A running task makes the call do nothing, so a second tap while the request is in
     * flight sends nothing.
     */
    private void submitAddToCart(String quantity, String menuId, String orderType, String menuItemSizeId, String description, String price, String name) {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            if (null != addToCartTask
                    && addToCartTask.getStatus() == AsyncTask.Status.PENDING) {
                addToCartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (null == addToCartTask
                    || addToCartTask.getStatus() == AsyncTask.Status.FINISHED) {
                addToCartTask = new AddToCartTask(quantity, menuId, orderType, menuItemSizeId, description, price, name);
                addToCartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /*
     * Checking whether the venue is available for order process
     */
    private void checkVenueOpen() {
        // Uses the same reuse rule as submitAddToCart: nothing happens while a venue check is
        // running, and a new VenueCheckTask is created once the previous one has finished.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (null != venueTask
                    && venueTask.getStatus() == AsyncTask.Status.PENDING) {
                venueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (null == venueTask
                    || venueTask.getStatus() == AsyncTask.Status.FINISHED) {
                venueTask = new VenueCheckTask();
                venueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button pops the back stack. Nothing is shown when
     * the message equals the logged-in-elsewhere text, and an empty message is replaced by the
     * generic error text. The context is cast to Activity, so it must be one.
     */
    public void showAlert(Context context, String title, String message) {

        if (!message.equalsIgnoreCase(context.getString(R.string.alert_something_went_wrong_logged_in_from_else))) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setCancelable(false);
            if (TextUtils.isEmpty(message)) {
                alertDialog.setMessage(context.getString(R.string.alert_something_went_wrong));
            } else {
                alertDialog.setMessage(message);
            }

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.str_got_it), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getFragmentManager().popBackStack();
                    getFragmentManager().beginTransaction().remove(MenuCustomFragment.this);
                    dialog.dismiss();
                }
            });

            // The dialog is shown only while the activity is not finishing; otherwise it is built
            // but never shown.
            if (!((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        }
    }

    @Override
    protected void setupViews(View view) {
        // These casts require the application to be AldaLixApplication and the host to be
        // HomeActivity. The bottom bar and menu layout are hidden while this screen is up.
        app = (AldaLixApplication) getActivity().getApplicationContext();

        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();


        UserSession userSession = new UserSession(getActivity());

        TextView title = (TextView) view.findViewById(R.id.actionbar_tv_title);
        title.setText(R.string.str_add_you_menu_item);


        addToCartText = (TextView) view.findViewById(R.id.fragment_menu_custom_tv_add_to_cart);
        quantityText = (TextView) view.findViewById(R.id.fragment_menu_custom_tv_quantity);

        minusButton = (ImageView) view.findViewById(R.id.fragment_menu_custom_iv_quantity_minus);
        plusButton = (ImageView) view.findViewById(R.id.fragment_menu_custom_iv_quantity_plus);
        descriptionEdit = (EditText) view.findViewById(R.id.fragment_menu_custom_edt_description);

        nameEdit = (EditText) view.findViewById(R.id.fragment_menu_custom_edt_name);
        priceEdit = (EditText) view.findViewById(R.id.fragment_menu_custom_edt_price);


        // The hint uses the takeout order count when the restaurant type equals the takeout string
        // ignoring case, and the dine-in count for every other type. For example, a dine-in count
        // of 0 makes showFirstAddHint true.
        if (app.getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout)))
            showFirstAddHint = userSession.getTakeoutOrderCount() == 0;
        else
            showFirstAddHint = userSession.getDineInOrderCount() == 0;

        Bundle bundle = getArguments();
        if (null != bundle) {
            menuId = bundle.getString("menuID", "");
            menuItemSizeId = bundle.getString("menuItemSizeId", "");
            // The task field must be assigned before execute, because ItemSizeTask reaches the
            // fragment only through it, starting in onPreExecute. menuId is passed as the task's
            // single parameter.
            itemSizeTask = new ItemSizeTask();
            itemSizeTask.fragment = this;
            itemSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, menuId);

        }
        // All three views share onClick, which tells them apart by object identity.
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        addToCartText.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);

        AppUtils.hideKeyboard(getActivity(), view);

        // Plus and minus are not debounced. They still update lastClickTime below, though, so Add
        // to Cart within a second of one of them is ignored.
        if (view == plusButton) {

            quantity++;

            quantityText.setText(String.valueOf(quantity));

        } else if (view == minusButton) {

            // Quantity has a floor of 1. At 1, a minus tap leaves the value unchanged but still
            // rewrites the text.
            if (quantity != 1) {
                quantity--;
            }

            quantityText.setText(String.valueOf(quantity));

        }

        // Any click within 1000 ms of the last accepted one stops here. For example, a tap at 5300
        // ms after one at 4600 ms returns, while a tap at 5700 ms goes through and becomes the new
        // lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

        lastClickTime = SystemClock.elapsedRealtime();
        if (view == addToCartText) {
            UserSession userSession = new UserSession(getActivity());
            // A pending order status of 0 skips the server check. Any other value first asks
            // VenueCheckTask whether ordering can continue.
            if (userSession.getPendingOrderStatus() == 0) {
                validateAndSubmit();
            } else {
                checkVenueOpen();
            }
        }

    }

    /**
     * Asks the server whether the pending order can still take items, then either continues to
     * validateAndSubmit or shows why it cannot.
     */
    private class VenueCheckTask extends AsyncTask<Void, Void, Void> {


        private OrderCompletedCheckApi request;

        public VenueCheckTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Any exception is printed and swallowed, so onPostExecute still runs and reads
                // the request's state.
                request = new OrderCompletedCheckApi(getActivity());
                request.checkOrderCompleted();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Returns before touching the dialog or the UI when the host activity is already
            // destroyed.
            if (getActivity().isDestroyed()) return;


            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isCancelled()) return;
            // Status 1 runs the same validation path used when there is no pending order.
            // Otherwise, a missing pending record sends the user home with the closed-tab message,
            // and any other failure shows the server's message.
            if (request.getStatusCode() == 1) {
                validateAndSubmit();

            } else {
                if (request.isNoPendingRecord()) {
                    AppUtils.showAlertAndGoHome(getActivity(), getString(R.string.app_name), getString(R.string.alert_your_venue_has_closed_tab));
                } else {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                }
            }
        }

    }

    /**
     * Sends one add-to-cart request with the values captured at construction; the parameters
     * passed to execute are not read.
     */
    private class AddToCartTask extends AsyncTask<String, Void, Void> {


        private AddToCart request;

        /**
         * Captured as immutable strings at construction, so later taps on plus or minus do not
         * change a request that has already been built.
         */
        final String quantity, menuId, orderType, menuItemSizeId, description, price, name;

        private AddToCartTask(String quantity, String menuId, String orderType, String menuItemSizeId, String description, String price, String name) {

            this.quantity = quantity;
            this.menuId = menuId;
            this.orderType = orderType;
            this.menuItemSizeId = menuItemSizeId;
            this.description = description;
            this.price = price;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                request = new AddToCart(getActivity());
                // The argument between price and name is passed as null.
                request.addToCart(quantity, menuId, orderType, menuItemSizeId, description, price,null, name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (getActivity().isDestroyed()) return;


            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isCancelled()) return;
            // On status 1, the sent quantity is added to the session's cart count for the current
            // restaurant type; for example, a takeout cart count of 3 with quantity "2" becomes 5.
            // Quantity came from String.valueOf of an int, so parseInt accepts it.
            if (request.getStatus() == 1) {
                UserSession userSession = new UserSession(getActivity());

                if (((AldaLixApplication) getActivity().getApplicationContext()).getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout)))
                    userSession.setTakeoutCartCount(userSession.getTakeoutCartCount() + Integer.parseInt(quantity));
                else
                    userSession.setDineInCartCount(userSession.getDineInCartCount() + Integer.parseInt(quantity));

                // The first-time hint appears only when there is no pending order and
                // showFirstAddHint is set. Its button pops the fragment; in every other case the
                // fragment is popped at once.
                if (userSession.getPendingOrderStatus() == 0 && showFirstAddHint) {
                    showAlert(getActivity(), getActivity().getString(R.string.app_name), getString(R.string.alert_menu_detail_first_time_add_cart));

                } else {
                    getFragmentManager().popBackStack();
                    getFragmentManager().beginTransaction().remove(MenuCustomFragment.this);
                }
            } else if (request.getStatus() == 101) {
                AppUtils.showErrorAndCheckout(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_fragment_checkout_your_order_is_completed));
            } else {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
            }

        }

    }

    /**
     * Loads the menu details for the id passed to execute. It reaches the fragment through its own
     * field rather than the outer instance, and that field must be set before execute.
     */
    private class ItemSizeTask extends AsyncTask<String, Void, Void> {
        MenuCustomFragment fragment;

        private MenuDetailLoader request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            fragment.progressDialog = AppUtils.showProgressDialog(fragment.getActivity());
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // With no parameters, the request stays null; setupViews always passes menuId.
                if (params.length > 0) {
                    request = new MenuDetailLoader(fragment.getActivity());
                    request.load(params[0]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (fragment.getActivity().isDestroyed()) return;




            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }

            if (isCancelled()) return;
            // On success, the loaded details go into itemSize. On failure, the server message is
            // shown through showAlertAndPopBack.
            if (request.getStatus() == 1) {
                fragment.itemSize = request.getMenuData();


            } else {
                AppUtils.showAlertAndPopBack(fragment.getActivity(), fragment.getString(R.string.app_name), request.getMessage());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_custom, container, false);
    }

    /**
     * Cancels only tasks in the RUNNING state. A cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so its dismiss call never runs, and the shared dialog is dismissed here
     * instead.
     */
    @Override
    @SuppressWarnings("all")
    public void onDestroyView() {
        super.onDestroyView();

        if (itemSizeTask != null && itemSizeTask.getStatus() == AsyncTask.Status.RUNNING) {
            itemSizeTask.cancel(true);
        }

        if (addToCartTask != null && addToCartTask.getStatus() == AsyncTask.Status.RUNNING) {
            addToCartTask.cancel(true);
        }

        if (venueTask != null && venueTask.getStatus() == AsyncTask.Status.RUNNING) {
            venueTask.cancel(true);
        }


        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * When the fragment is shown again, the bottom bar and menu layout are hidden again. Any
     * exception, such as a failed cast when the activity is not a HomeActivity, is swallowed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) return;
        try {
            ((HomeActivity) getActivity()).hideBottomBar();
            ((HomeActivity) getActivity()).hideMenuLayout();
        } catch (Exception e) {
        }
    }
}
