/*
 * Shows one menu item's details and lets the user add it to a cart. setupViews reads a menu id
 * from the fragment arguments and starts LoadMenuTask, whose result is stored in the shared menu
 * field and drawn by bindMenu. An add-to-cart tap goes to submitOrder directly when the session's
 * tab status is 0, and otherwise only after CheckVenueTask gets status code 1 from its service.
 * submitOrder checks the selected price and every forced modifier group, then AddToCartTask posts
 * the item, raises the session's cart count and either shows a one-time alert or pops the fragment
 * off the back stack. All three tasks share one progressDialog field, and onDestroyView cancels
 * whichever of them is running.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.CustomComponents.ScrollableListView;
import com.aldalix.AldaLixApplication;
import com.aldalix.adapter.MenuModifierAdapter;
import com.aldalix.adapter.RadioOptionAdapter;
import com.aldalix.model.MenuDetailData;
import com.aldalix.model.ModifierGroup;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;
import com.aldalix.network.AddToCart;
import com.aldalix.network.MenuDetailLoader;
import com.aldalix.network.OrderCompletedCheckApi;

import java.util.ArrayList;

/**
 * The fragment registers itself as the click listener for the quantity and add-to-cart views, so
 * all of those taps arrive in onClick, which calls super.onClick before its own handling.
 */
public class MenuDetailFragment extends ActionBarFragment {
    //region Variables
    //region Views
    private ImageView menuImage;
    private TextView menuNameView, menuPriceTopView, descView, cuisineTypeView, cuisineTypeLabelView, spiceLabelView;
    private TextView quantityView, addToCartView;
    private LinearLayout spiceLayout, quantityModifierLayout;
    private ImageView quantityMinusView, quantityPlusView;
    private CheckBox spiceOneCheck, spiceTwoCheck, spiceThreeCheck, spiceFourCheck;
    private EditText commentView;
    private ScrollView scrollView;
    private LinearLayout mainLayout;
    private ScrollableListView priceListView, modifierListView;

    /**
     * One dialog reference shared by the three tasks: each onPreExecute assigns a freshly shown
     * dialog, and each onPostExecute, as well as onDestroyView, dismisses whichever dialog is held
     * at that moment.
     */
    private ProgressDialog progressDialog;
    //endregion

    //region Async Tasks
    private LoadMenuTask loadMenuTask;
    /**
     * The task references are kept so that loadMenu, addToCart and checkVenue can avoid starting a
     * second task while one is running, and so onDestroyView can cancel them.
     */
    private AddToCartTask addToCartTask;
    private CheckVenueTask checkVenueTask;
    //endregion

    //region Other variables
    private MenuDetailData menu;
    /**
     * menu stays null until LoadMenuTask reports status 1, and submitOrder reads its prices and
     * modifier groups; app supplies the restaurant type and the menu browse mode.
     */
    private AldaLixApplication app;
    /**
     * Read from the "menuID" argument, with an empty string when the key is missing; it is sent
     * both to the loader and to the cart service.
     */
    private String menuId;
    /**
     * Starts at 1, and the minus button never takes it below 1, so the service always receives at
     * least one item.
     */
    private int quantityCount = 1;
    /**
     * elapsedRealtime of the last tap that got past the one-second filter; starting at 0 lets the
     * first tap through once the device has been up for more than a second.
     */
    private long lastClickTime = 0;
    /**
     * True when the session's cart flag for the current restaurant type is 0. When it is true and
     * the tab status is 0, a successful add shows an alert whose button closes the page, instead
     * of closing it at once.
     */
    private boolean firstTimeAddToCart = false;
    //endregion
    //endregion

    //region Inherited Public Methods
    //region onCreateView()
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_menu_detail, container, false);
    }
    //endregion

    //region onDestroyView()
    @Override
    public void onDestroyView() {
        // Only tasks in the RUNNING state are cancelled. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so the progress dialog has to be dismissed here rather than by
        // the task.
        super.onDestroyView();
        if (loadMenuTask != null && loadMenuTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMenuTask.cancel(true);
        }
        if (addToCartTask != null && addToCartTask.getStatus() == AsyncTask.Status.RUNNING) {
            addToCartTask.cancel(true);
        }
        if (checkVenueTask != null && checkVenueTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkVenueTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    //endregion

    //region onHiddenChanged()
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the host's bottom bar and menu layout are hidden
        // again. Any exception, including a host that is not a HomeActivity, is swallowed here,
        // unlike the same casts in setupViews.
        if (!hidden) {
            try {
                ((HomeActivity) getActivity()).hideBottomBar();
                ((HomeActivity) getActivity()).hideMenuLayout();
            } catch (Exception ex) {

            }
        }
    }
    //endregion
    //endregion

    //region Base class methods implementation
    //region setupViews()
    @Override
    protected void setupViews(View v) {
        // The application context is cast to AldaLixApplication, which provides the restaurant
        // type and browse mode that are read below and in submitOrder.
        app = (AldaLixApplication) getActivity().getApplicationContext();
        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        // The action bar title shows the restaurant name stored in the session, not the name of
        // the item.
        UserSession session = new UserSession(getActivity());
        TextView titleView = (TextView) v.findViewById(R.id.actionbar_tv_title);
        titleView.setText(session.getRestaurantName());

        menuImage = (ImageView) v.findViewById(R.id.fragment_menu_detail_iv);
        menuNameView = (TextView) v.findViewById(R.id.fragment_menu_detail_tv_menu_name);
        menuPriceTopView = (TextView) v.findViewById(R.id.fragment_menu_detail_tv_menu_price_top);
        descView = (TextView) v.findViewById(R.id.fragment_menu_detail_tv_desc);
        cuisineTypeView = (TextView) v.findViewById(R.id.fragment_menu_detail_tv_cuisine_type);
        addToCartView = (TextView) v.findViewById(R.id.fragment_menu_detail_tv_add_to_cart);
        quantityView = (TextView) v.findViewById(R.id.fragment_menu_detail_tv_quantity);
        quantityMinusView = (ImageView) v.findViewById(R.id.fragment_menu_detail_iv_quantity_minus);
        quantityPlusView = (ImageView) v.findViewById(R.id.fragment_menu_detail_iv_quantity_plus);
        cuisineTypeLabelView = (TextView) v.findViewById(R.id.fragment_menu_detail_tv_cuisine_type_lbl);
        spiceLabelView = (TextView) v.findViewById(R.id.fragment_menu_detail_tv_spice_lbl);
        spiceLayout = (LinearLayout) v.findViewById(R.id.fragment_menu_detail_ll_spice);
        quantityModifierLayout = (LinearLayout) v.findViewById(R.id.fragment_menu_detail_ll_qty_modifier);
        priceListView = (ScrollableListView) v.findViewById(R.id.fragment_menu_detail_slv_price);
        modifierListView = (ScrollableListView) v.findViewById(R.id.fragment_menu_detail_slv_modifier);
        commentView = (EditText) v.findViewById(R.id.fragment_menu_detail_et_comment);
        spiceOneCheck = (CheckBox) v.findViewById(R.id.fragment_menu_detail_chk_spice_one);
        spiceTwoCheck = (CheckBox) v.findViewById(R.id.fragment_menu_detail_chk_spice_two);
        spiceThreeCheck = (CheckBox) v.findViewById(R.id.fragment_menu_detail_chk_spice_three);
        spiceFourCheck = (CheckBox) v.findViewById(R.id.fragment_menu_detail_chk_spice_four);
        scrollView = (ScrollView) v.findViewById(R.id.fragment_menu_detail_sl);
        mainLayout = (LinearLayout) v.findViewById(R.id.fragment_menu_detail_ll_main);

        // Loading starts only when arguments exist. Without a bundle, menuId stays null and no
        // request is made.
        Bundle bundle = getArguments();
        if (bundle != null) {
            menuId = bundle.getString("menuID", "");
            loadMenu(menuId);
        }
        // The restaurant type is compared case-insensitively with the takeout string. Takeout uses
        // the takeout cart flag, and every other type uses the dine-in flag.
        if (app.getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout))) {
            firstTimeAddToCart = session.getTakeoutCartFlag() == 0;
        } else {
            firstTimeAddToCart = session.getDineInCartFlag() == 0;
        }
        quantityPlusView.setOnClickListener(this);
        quantityMinusView.setOnClickListener(this);
        addToCartView.setOnClickListener(this);

        // A menu browse mode of 1 (the whole menu, browsed from the profile) makes the page
        // read-only: quantity, add-to-cart and comment are hidden.
        if (app.getMenuBrowseMode() == 1) {
            quantityModifierLayout.setVisibility(View.GONE);
            addToCartView.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
        } else {
            quantityModifierLayout.setVisibility(View.VISIBLE);
            addToCartView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region onClick Implementation
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden on every tap, so typing in the comment field ends before quantity
        // or cart handling.
        AppUtils.hideKeyboard(getActivity(), v);

        // Quantity taps are handled before the one-second filter, so they are never throttled. A
        // quantity tap that gets past the filter still resets lastClickTime, so an add-to-cart
        // tap within the next second is ignored.
        if (v == quantityPlusView) {
            quantityCount++;
            quantityView.setText(String.valueOf(quantityCount));
        } else if (v == quantityMinusView) {

            // With quantityCount already at 1, a minus tap only rewrites "1" into the view.
            if (quantityCount != 1) {
                quantityCount--;
            }
            quantityView.setText(String.valueOf(quantityCount));

        }

        // Ignore taps that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // A tab status of 0 submits at once. Any other value first runs CheckVenueTask, which
        // calls submitOrder only when its service returns status code 1.
        if (v == addToCartView) {
            UserSession session = new UserSession(getActivity());
            if (session.getTabStatus() == 0) {
                submitOrder();
            } else {
                checkVenue();
            }
        }
    }
    //endregion
    //endregion

    //region Callback Submit Order method
    private void submitOrder() {
        // optionSelected is reset for each forced group, and validationFailed stops the add once
        // any group fails.
        boolean optionSelected = false;
        boolean validationFailed = false;
        // A restaurant type that contains "bar" in any case is sent as the dine-in type, and all
        // other types are sent unchanged. For example, "Sports Bar" becomes the dine-in string,
        // and the takeout type stays takeout.
        String menuType = app.getRestaurantType().toLowerCase().contains("Bar".toLowerCase()) ?
                getString(R.string.restaurant_type_dine_in) : app.getRestaurantType();
        String priceId = "";
        String price = "";
        // The first selected price entry wins. If none is selected, priceId and price stay empty,
        // which leads to the select-a-size alert below.
        for (int x = 0; x < menu.getPrices().size(); x++) {
            if (menu.getPrices().get(x).isSelected()) {
                priceId = menu.getPrices().get(x).getId();
                price = menu.getPrices().get(x).getPrice();
                break;
            }
        }
        if (!TextUtils.isEmpty(price)) {
            // Only groups whose type is "Forced" (any case) are checked, and each of them needs at
            // least one selected option. The first group with no selection shows an alert and
            // stops the loop, so at most one alert appears per tap.
            if (menu.getModifierGroups().size() != 0) {
                for (int i = 0; i < menu.getModifierGroups().size(); i++) {
                    if (menu.getModifierGroups().get(i).getType().equalsIgnoreCase("Forced")) {
                        optionSelected = false;
                        for (int j = 0; j < menu.getModifierGroups().get(i).getOptions().size(); j++) {
                            if (menu.getModifierGroups().get(i).getOptions().get(j).isSelected()) {
                                optionSelected = menu.getModifierGroups().get(i).getOptions().get(j).isSelected();
                                break;
                            }
                        }
                        if (!optionSelected) {
                            // The maximum is parsed only for the failing group, and 0 is shown as
                            // 1. For example, "0" gives a message asking for up to 1 option, and
                            // "3" asks for up to 3.
                            int maxSelection = Integer.parseInt(menu.getModifierGroups().get(i).getMaxSelection());
                            String modifierName = menu.getModifierGroups().get(i).getName();
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                                    getActivity().getString(R.string.alert_please_select_maximum_up_to,
                                            maxSelection == 0 ? 1 : maxSelection,
                                            modifierName));
                            validationFailed = true;
                            break;
                        }
                    }
                }
            }
            if (!validationFailed && !TextUtils.isEmpty(price)) {
                // By position, the service receives: quantity, menu id, menu type, the selected
                // price entry's id, the comment, and the price, in that order.
                addToCart(String.valueOf(quantityCount), menuId, menuType, priceId,
                        commentView.getText().toString(), price, menu.getModifierGroups());
            }
        } else {
            // Reached when no price entry is selected. That happens only when there are several
            // sizes and none was picked, because bindMenu preselects a single price.
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.alert_please_select_a_size));
        }
    }
    //endregion

    //region Set Spice Level method
    private void setSpiceLevel(int level) {
        // All four boxes are cleared first and then checked cumulatively. Level 2 checks boxes one
        // and two, any level above 4 checks all four, and 0 or a negative level leaves all four
        // unchecked.
        spiceOneCheck.setChecked(false);
        spiceTwoCheck.setChecked(false);
        spiceThreeCheck.setChecked(false);
        spiceFourCheck.setChecked(false);

        if (level >= 1) {
            spiceOneCheck.setChecked(true);
            if (level >= 2) {
                spiceTwoCheck.setChecked(true);
                if (level >= 3) {
                    spiceThreeCheck.setChecked(true);
                    if (level >= 4) {
                        spiceFourCheck.setChecked(true);
                    }
                }
            }
        }
    }
    //endregion

    //region Load Menu Details
    //region Callback method to load menu Details
    private void loadMenu(String menuId) {
        // A PENDING task is executed as it is, a missing or FINISHED task is replaced by a new
        // one, and a RUNNING task is left alone, so a repeat call during a load does nothing.
        // Without network, only an alert is shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (loadMenuTask != null && loadMenuTask.getStatus() == AsyncTask.Status.PENDING) {
                loadMenuTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, menuId);
            } else {
                if (loadMenuTask == null || loadMenuTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loadMenuTask = new LoadMenuTask();
                    loadMenuTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, menuId);
                }
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }
    //endregion

    //region Load Menu Detail task
    private class LoadMenuTask extends AsyncTask<String, Void, Void> {
        //region Variables
        private final int offset = 0;
        /**
         * Created in the background only when a menu id was passed. It holds the status, message
         * and parsed data that onPostExecute reads afterwards.
         */
        private MenuDetailLoader menuService;
        //endregion

        //region Overridden Methods of AsyncTask
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(String... params) {
            // Exceptions from the load are printed and swallowed, so onPostExecute still runs and
            // relies on the service's own status and message.
            try {
                if (params.length > 0) {
                    menuService = new MenuDetailLoader(getActivity());
                    menuService.load(params[0]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Results are ignored once the activity is destroyed. Status 1 stores the data and
            // binds it, and any other status hands the service's message to
            // AppUtils.showAlertAndPopBack.
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isCancelled()) {
                    if (menuService.getStatus() == 1) {
                        menu = menuService.getMenuData();
                        bindMenu();
                    } else {
                        AppUtils.showAlertAndPopBack(getActivity(), getString(R.string.app_name), menuService.getMessage());
                    }
                }
            }
        }
        //endregion
    }
    //endregion

    //region Bind Menu Logic
    private void bindMenu() {
        // Only the first menu item is displayed. An empty item list leaves every view, including
        // mainLayout, as it was before binding.
        if (menu.getMenuItems().size() != 0) {
            // An image URL that contains "noimage" hides the image view, so no image load is
            // attempted for it.
            if (menu.getMenuItems().get(0).getImageUrl().contains("noimage")) {
                menuImage.setVisibility(View.GONE);
            } else {
                menuImage.setVisibility(View.VISIBLE);
                AppUtils.loadImage(getActivity(), menu.getMenuItems().get(0).getImageUrl(), menuImage);
            }
            menuNameView.setText(menu.getMenuItems().get(0).getName());

            String desc = menu.getMenuItems().get(0).getDescription();
            if (TextUtils.isEmpty(desc)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
            }
            // A single price is marked selected and shown in the top text, so submitOrder finds it
            // without any user choice. Otherwise the prices appear as a radio list, and the user
            // must pick one before adding.
            if (menu.getPrices() != null && menu.getPrices().size() == 1) {
                menu.getPrices().get(0).setSelected(true);
                menuPriceTopView.setText(getActivity().getString(R.string.fragment_menu_detail_tv_price_top,
                        menu.getPrices().get(0).getPrice()));
                priceListView.setVisibility(View.GONE);
            } else {
                priceListView.setVisibility(View.VISIBLE);
                menuPriceTopView.setVisibility(View.GONE);
                priceListView.setAdapter(new RadioOptionAdapter(getActivity(), menu.getPrices()));
            }
            // The adapter receives the same modifier group list that submitOrder later reads, so
            // the selections made in the list are what validation and the cart request see.
            modifierListView.setAdapter(new MenuModifierAdapter(getActivity(), menu.getModifierGroups()));

            String cuisineType = menu.getMenuItems().get(0).getCuisineType();
            if (TextUtils.isEmpty(cuisineType)) {
                cuisineTypeLabelView.setVisibility(View.GONE);
                cuisineTypeView.setVisibility(View.GONE);
            } else {
                cuisineTypeLabelView.setVisibility(View.VISIBLE);
                cuisineTypeView.setVisibility(View.VISIBLE);
                cuisineTypeView.setText(cuisineType);
            }
            String spiceLevel = menu.getMenuItems().get(0).getSpiceLevel();
            // An empty level or "0" hides the spice row. Any other value is parsed as an integer
            // and drawn by setSpiceLevel.
            if (TextUtils.isEmpty(spiceLevel) || spiceLevel.equalsIgnoreCase("0")) {
                spiceLabelView.setVisibility(View.GONE);
                spiceLayout.setVisibility(View.GONE);
            } else {
                spiceLabelView.setVisibility(View.VISIBLE);
                spiceLayout.setVisibility(View.VISIBLE);
                setSpiceLevel(Integer.parseInt(spiceLevel));
            }
            // Failures while resizing either list are only printed, so binding still goes on to
            // the scroll reset and to showing mainLayout.
            try {
                AppUtils.resizeListViewHeight(priceListView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppUtils.resizeListViewHeight(modifierListView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lists are made unfocusable and the scroll view is moved back to the top before
            // mainLayout becomes visible, which is the last step of binding.
            modifierListView.setFocusable(false);
            priceListView.setFocusable(false);
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            scrollView.setSmoothScrollingEnabled(true);
            scrollView.smoothScrollTo(0, 0);
            mainLayout.setVisibility(View.VISIBLE);
        }
    }
    //endregion
    //endregion

    //region Add To Cart logic
    //region Callback Add to cart logic
    private void addToCart(String quantity, String menuID, String menuType, String priceId,
                           String comment, String price, ArrayList<ModifierGroup> modifiers) {
        // Same start rule as loadMenu. A PENDING task runs with the arguments it was built with,
        // and a new task is built with this call's values only when none exists or the last one
        // has finished.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (addToCartTask != null && addToCartTask.getStatus() == AsyncTask.Status.PENDING) {
                addToCartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (addToCartTask == null || addToCartTask.getStatus() == AsyncTask.Status.FINISHED) {
                    addToCartTask = new AddToCartTask(quantity, menuID, menuType, priceId,
                            comment, price, modifiers);
                    addToCartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }
    //endregion

    //region Add To Cart task
    private class AddToCartTask extends AsyncTask<String, Void, Void> {
        //region Variable
        final String quantity;
        /**
         * Every field is captured at construction, so the background request sends the values from
         * tap time. modifiers is the same list object as menu.getModifierGroups().
         */
        final String menuId;
        final String menuType;
        final String price;
        final String comment;
        final String priceId;
        final ArrayList<ModifierGroup> modifiers;
        private AddToCart cartService;
        //endregion

        //region Constructor
        private AddToCartTask(String quantity, String menuId, String menuType, String priceId,
                              String comment, String price, ArrayList<ModifierGroup> modifiers) {
            this.quantity = quantity;
            this.menuId = menuId;
            this.menuType = menuType;
            this.price = price;
            this.comment = comment;
            this.priceId = priceId;
            this.modifiers = modifiers;
        }
        //endregion

        //region Overridden Methods of AsyncTask
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(String... params) {
            // The trailing empty string is passed as the last argument to AddToCart.addToCart.
            // Exceptions are printed and swallowed, leaving onPostExecute to read the service's
            // status.
            try {
                cartService = new AddToCart(getActivity());
                cartService.addToCart(quantity, menuId, menuType, priceId, comment, price, modifiers, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Status 1 adds the quantity to the session count for the current restaurant type. For
            // example, a count of 2 plus quantity "3" is stored as 5. Status 101 goes to
            // AppUtils.showErrorAndCheckout with the order-completed message, and any other status
            // shows the service's message.
            super.onPostExecute(aVoid);
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isCancelled()) {
                    if (cartService.getStatus() == 1) {
                        UserSession session = new UserSession(getActivity());
                        if (((AldaLixApplication) getActivity().getApplicationContext()).getRestaurantType()
                                .equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout))) {
                            session.setTakeoutCartCount(session.getTakeoutCartCount() + Integer.parseInt(quantity));
                        } else {
                            session.setDineInCartCount(session.getDineInCartCount() + Integer.parseInt(quantity));
                        }
                        // The first-time alert appears only for tab status 0. Its "got it" button
                        // pops the back stack, which this branch would otherwise do at once.
                        if (session.getTabStatus() == 0 && firstTimeAddToCart) {
                            showAlert(getActivity(),
                                    getActivity().getString(R.string.app_name),
                                    getString(R.string.alert_menu_detail_first_time_add_cart));
                        } else {
                            getFragmentManager().popBackStack();
                            getFragmentManager().beginTransaction().remove(MenuDetailFragment.this);
                        }
                    } else if (cartService.getStatus() == 101) {
                        AppUtils.showErrorAndCheckout(getActivity(), getActivity().getString(R.string.app_name),
                                getActivity().getString(R.string.alert_fragment_checkout_your_order_is_completed));
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), cartService.getMessage());
                    }
                }
            }
        }
        //endregion
    }
    //endregion
    //endregion

    //region Check Venue Logic
    //region Callback check venue logic
    private void checkVenue() {
        // Same start rule as loadMenu and addToCart, applied to the venue check.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (checkVenueTask != null && checkVenueTask.getStatus() == AsyncTask.Status.PENDING) {
                checkVenueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (checkVenueTask == null || checkVenueTask.getStatus() == AsyncTask.Status.FINISHED) {
                    checkVenueTask = new CheckVenueTask();
                    checkVenueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }
    //endregion

    //region Check Venue task
    private class CheckVenueTask extends AsyncTask<Void, Void, Void> {
        //region Variables
        private OrderCompletedCheckApi venueService;
        //endregion

        //region Overridden Methods of AsyncTask
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Exceptions are printed and swallowed, so onPostExecute depends on the status code
            // and flags the service already holds.
            try {
                venueService = new OrderCompletedCheckApi(getActivity());
                venueService.checkOrderCompleted();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Status code 1 runs submitOrder, which validates the selection again and then adds
            // the item. Otherwise, isNoPendingRecord chooses between the closed-tab alert passed
            // to showAlertAndGoHome and a plain alert with the service's message.
            super.onPostExecute(aVoid);
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isCancelled()) {
                    if (venueService.getStatusCode() == 1) {
                        submitOrder();
                    } else {
                        if (venueService.isNoPendingRecord()) {
                            AppUtils.showAlertAndGoHome(getActivity(), getString(R.string.app_name),
                                    getString(R.string.alert_your_venue_has_closed_tab));
                        } else {
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                                    venueService.getMessage());
                        }
                    }
                }
            }
        }
        //endregion
    }
    //endregion
    //endregion

    //region Show Alert method
    public void showAlert(Context context, String title, String message) {
        // A message equal to the logged-in-elsewhere string shows nothing, so the page also stays
        // open. An empty message is replaced by the generic error text.
        if (message.equalsIgnoreCase(context.getString(R.string.alert_something_went_wrong_logged_in_from_else))) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        // Because the dialog cannot be cancelled, only the button closes it, and that button is
        // what pops the back stack.
        alertDialog.setCancelable(false);
        if (TextUtils.isEmpty(message)) {
            alertDialog.setMessage(context.getString(R.string.alert_something_went_wrong));
        } else {
            alertDialog.setMessage(message);
        }
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.str_got_it),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pops the back stack when the user taps "got it", using the fragment
                        // manager at the moment of the tap.
                        getFragmentManager().popBackStack();
                        getFragmentManager().beginTransaction().remove(MenuDetailFragment.this);
                        dialog.dismiss();
                    }
                });
        // context is cast to Activity, and the dialog is shown only while that activity is not
        // finishing.
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }

    }
    //endregion
}
