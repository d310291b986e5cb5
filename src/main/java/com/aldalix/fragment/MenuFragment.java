/*
 * Shows a restaurant menu split into food, drink and dessert tabs, listing the non-empty
 * categories of the checked tab in an expandable list whose items open a detail screen. setupViews
 * copies categories from HomeActivity's cache lists, or starts MenuLoadTask when the chosen cache
 * is empty. That task fills the three local lists, writes them to the cache and calls
 * updateCategoryView, which checks the first non-empty tab. If the session says the menu has not
 * been loaded yet, a RefreshTask follows to fetch promotions and set that session flag. The back
 * button either pops the back stack or clears the cart, directly or after confirmation, depending
 * on table, restaurant type and order settings.
 */
package com.aldalix.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.adapter.ExpandableMenuAdapter;
import com.aldalix.model.MenuCategory;
import com.aldalix.model.MenuListItem;
import com.aldalix.network.MenuItemsFetcher;
import com.aldalix.network.RewardStoreFetcher;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Menu screen with food, drink and dessert tabs. Loaded categories are cached in HomeActivity
 * lists, and the menu browse mode picks which set of lists is used, so the menu is fetched only while
 * that set is empty.
 */
public class MenuFragment extends ActionBarFragment implements
        CompoundButton.OnCheckedChangeListener, ExpandableListView.OnChildClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Application object holding the header-removed flag, browse mode, restaurant type and
     * has-menu-items flag. It is assigned in setupViews and again when the fragment is shown.
     */
    private AldaLixApplication app;
    /**
     * Session preferences for title, order mode, order type, table and cart count. Created in
     * setupViews, so every method that reads it must run after that.
     */
    private UserSession prefs;

    /**
     * Expandable list whose groups are the names in categoryNames and whose children are the items
     * mapped to each name in itemsByCategory.
     */
    private FloatingGroupExpandableListView menuListView;

    private CheckBox menuCheckBox;

    /**
     * Shared by both tasks. Each onPreExecute replaces the reference, and every dismiss acts on
     * whichever dialog was stored last.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept so loadMenu can tell a pending, running or finished task apart and not start a second
     * load while one is running.
     */
    private MenuLoadTask menuLoadTask;
    private RefreshTask refreshTask;
    private WrapperExpandableListAdapter menuAdapter;

    private ImageButton backButton;

    /**
     * Categories behind the food tab. When the menu header is removed, this list also receives the
     * drinks and desserts.
     */
    private ArrayList<MenuCategory> foodCategories;

    /**
     * Drink tab categories. This list stays empty when the response removes the menu header.
     */
    private ArrayList<MenuCategory> drinkCategories;

    /**
     * Dessert tab categories. Like the drink list, it stays empty when the menu header is removed.
     */
    private ArrayList<MenuCategory> dessertCategories;

    /**
     * Names of the non-empty categories in the shown tab, in list order. Index i is group i of the
     * expandable list, which onChildClick and the expand and collapse loops rely on.
     */
    private ArrayList<String> categoryNames;

    /**
     * Items for each name in categoryNames. Because it is keyed by name, two categories with the
     * same name share one entry holding the later list, while both names stay in categoryNames and
     * both groups show those items.
     */
    private HashMap<String, ArrayList<MenuListItem>> itemsByCategory;

    /**
     * Time of the last accepted click on the elapsedRealtime clock. It starts at 0 so the first
     * click passes.
     */
    private long lastClickTime = 0;

    private TextView emptyView;

    /**
     * Tab group. It is hidden when the response removes the menu header, because every category
     * then sits in the food list.
     */
    private RadioGroup categoryGroup;

    private RadioButton foodRadio, drinkRadio, dessertRadio;

    private final String tag = getClass().getSimpleName();


    /**
     * Loads promotions through RewardStoreFetcher with a refresh flag of true, then sets the
     * session's menu-loaded flag. Its Boolean arguments are not read.
     */
    private class RefreshTask extends AsyncTask<Boolean, Void, Void> {
        private RewardStoreFetcher api;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = AppUtils.showProgressDialog(
                    getActivity());
        }

        @Override
        protected Void doInBackground(Boolean... args) {
            try {
                api = new RewardStoreFetcher(getActivity());

                api.loadPromotions(true);
            } catch (Exception ex) {
                // The exception is printed and swallowed, so onPostExecute still sets the
                // menu-loaded flag after a failed fetch.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            if (getActivity().isDestroyed())
                return;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Set whatever the fetch outcome. While it stays set, later successful menu loads skip
            // refreshData.
            prefs.setMenuLoaded(true);
        }
    }

    /**
     * Fetches the menu with the is_available value in args[0] and, on status 1, refills the three
     * tab lists and the HomeActivity cache.
     */
    private class MenuLoadTask extends AsyncTask<String, Void, Void> {
        private MenuItemsFetcher menuApi;
        private final int mode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = AppUtils.showProgressDialog(
                    getActivity());
        }

        @Override
        protected Void doInBackground(String... args) {
            try {
                // The header-removed flag stays off during the load. It is set again only from the
                // response header flag on status 1, so it stays off after any other outcome.
                app.setMenuHeaderRemoved(false);

                // loadMenu always passes exactly one value, so this branch runs for every load
                // started from this class.
                if (args.length > 0) {
                    menuApi = new MenuItemsFetcher(getActivity());

                    // Blocking network call on the worker thread. Status, message, header flag and
                    // the three category lists are read from this fetcher afterwards in
                    // onPostExecute.
                    menuApi.loadMenuItems(args[0]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A fresh, unanswered fetcher: onPostExecute then shows its failure alert.
                menuApi = new MenuItemsFetcher(getActivity());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            if (getActivity().isDestroyed())
                return;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!isCancelled()) {
                // Status 1 is the success value. Any other status goes to the message handling in
                // the else branch.
                if (menuApi.getStatus() == 1) {
                    // Cleared first so that a reload replaces the tab lists instead of appending
                    // to them.
                    foodCategories.clear();
                    drinkCategories.clear();
                    dessertCategories.clear();

                    app.setMenuHeaderRemoved(menuApi.isRemoveMenuHeader());

                    // without the menu header everything goes into the food list
                    if (app.isMenuHeaderRemoved()) {
                        foodCategories.addAll(menuApi.getFoods());
                        foodCategories.addAll(menuApi.getDrinks());
                        foodCategories.addAll(menuApi.getDesserts());
                    } else {
                        categoryGroup.setVisibility(View.VISIBLE);
                        foodCategories.addAll(menuApi.getFoods());
                        drinkCategories.addAll(menuApi.getDrinks());
                        dessertCategories.addAll(menuApi.getDesserts());
                    }

                    // Visibility follows the stored flag, which was just copied from the response.
                    if (app.isMenuHeaderRemoved())
                        categoryGroup.setVisibility(View.GONE);
                    else
                        categoryGroup.setVisibility(View.VISIBLE);

                    // The menu browse mode picks the cache set. This food/drink/dessert order must
                    // match the order in which setupViews reads the same lists back.
                    if (app.getMenuBrowseMode() == 0) {
                        ((HomeActivity) getActivity())
                                .cachedFood.addAll(foodCategories);
                        ((HomeActivity) getActivity())
                                .cachedDrinks.addAll(drinkCategories);
                        ((HomeActivity) getActivity())
                                .cachedDesserts.addAll(dessertCategories);
                    } else {
                        ((HomeActivity) getActivity())
                                .cachedAllFood.addAll(foodCategories);
                        ((HomeActivity) getActivity())
                                .cachedAllDrinks.addAll(drinkCategories);
                        ((HomeActivity) getActivity())
                                .cachedAllDesserts.addAll(dessertCategories);
                    }

                    // Checks the first non-empty tab, fills the list and chooses between the list
                    // and the empty view.
                    updateCategoryView();

                    // The promotions refresh follows only while the session flag is false.
                    // RefreshTask sets that flag when it finishes.
                    if (!prefs.isMenuLoaded())
                        refreshData();
                } else {
                    // A failure message that contains "No" disables the tabs and checks the food
                    // tab without an alert. Any other message is shown in an alert, so "Server
                    // error" is displayed while "No items" only disables the tabs.
                    if (menuApi.getMessage().contains("No"))
                        setCategoryEnabled(false);
                    else
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), menuApi.getMessage());
                }
            }
        }
    }

    /**
     * Selects the main menu tab in the activity, then sets which activity tabs and whether the
     * back button show. In browse mode 0 the menu layout is shown: takeout hides the call-server
     * and feedback tabs, while other types show all five and hide the back button (keeping its
     * space) when the order mode is non-zero. Any other browse mode hides the menu layout and
     * shows the back button.
     */
    private void updateHeaderVisibility() {
        ((HomeActivity) getActivity()).selectMainRadio(((HomeActivity) getActivity()).mainMenuRadio);

        if (app.getMenuBrowseMode() == 0) {
            ((HomeActivity) getActivity()).showMenuLayout();
            // Compared without regard to case against the takeout string resource.
            if (app.getRestaurantType().equalsIgnoreCase(getString(R.string.restaurant_type_takeout))) {
                ((HomeActivity) getActivity()).mainMenuRadio.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).callServerRadio.setVisibility(View.GONE);
                ((HomeActivity) getActivity()).myCartRadio.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).redeemRadio.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).feedbackRadio.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
            } else {
                ((HomeActivity) getActivity()).mainMenuRadio.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).callServerRadio.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).myCartRadio.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).redeemRadio.setVisibility(View.VISIBLE);
                ((HomeActivity) getActivity()).feedbackRadio.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                if (prefs.getOrderMode() != 0) {
                    backButton.setVisibility(View.INVISIBLE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ((HomeActivity) getActivity()).hideMenuLayout();
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the menu fetch with isAvailable as the task argument. A still-PENDING task is
     * executed as is, and a missing or FINISHED one is replaced by a new task. A RUNNING task is
     * left alone, so a second call during a load does nothing. Without a network an alert is shown
     * instead. Tasks run on the thread pool, so MenuLoadTask and RefreshTask can overlap.
     */
    private void loadMenu(String isAvailable) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (menuLoadTask != null && menuLoadTask.getStatus() == AsyncTask.Status.PENDING) {
                menuLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{isAvailable});
            } else if (menuLoadTask == null || menuLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
                menuLoadTask = new MenuLoadTask();

                menuLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{isAvailable});
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * Adds the customise screen to the back stack when hasLink is true, and the plain detail
     * screen otherwise. Both get menuID and menuItemSizeId in their arguments. Both fragments are
     * built, but only the chosen one is used.
     */
    private void openItemDetail(String menuId, String menuItemSizeId, boolean hasLink) {
        MenuDetailFragment fragment = new MenuDetailFragment();
        MenuCustomFragment customFragment = new MenuCustomFragment();

        Bundle args = new Bundle();
        args.putString("menuID", menuId);
        args.putString("menuItemSizeId", menuItemSizeId);

        if (hasLink) {
            customFragment.setArguments(args);
            ((HomeActivity) getActivity()).addFragmentWithBackStack(customFragment);
        } else {
            fragment.setArguments(args);
            ((HomeActivity) getActivity()).addFragmentWithBackStack(fragment);
        }
    }

    /**
     * Rebuilds the name list and item map from scratch for the given tab and installs a new
     * adapter, so the groups always match the current tab. For example, categories A with 3 items,
     * B with 0 items and C with 2 items give names [A, C] and two groups.
     */
    private void populateCategories(ArrayList<MenuCategory> categories) {
        categoryNames = new ArrayList<>();
        itemsByCategory = new HashMap<>();

        // empty categories are left out
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getItems().size() != 0) {
                categoryNames.add(categories.get(i).getName());
                itemsByCategory.put(categories.get(i).getName(), categories.get(i).getItems());
            }
        }

        // The adapter is wrapped in WrapperExpandableListAdapter because that is the type
        // FloatingGroupExpandableListView.setAdapter takes.
        ExpandableMenuAdapter adapter = new ExpandableMenuAdapter(getActivity(),
                categoryNames, itemsByCategory);
        menuAdapter = new WrapperExpandableListAdapter(adapter);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnChildClickListener(this);
    }

    /**
     * Enables or disables the group and all three tab buttons. When disabling, it first checks the
     * food tab; if food was not already checked, the group listener repopulates the list from
     * foodCategories.
     */
    private void setCategoryEnabled(boolean enabled) {
        categoryGroup.setEnabled(enabled);
        if (!enabled)
            foodRadio.setChecked(true);

        dessertRadio.setEnabled(enabled);
        drinkRadio.setEnabled(enabled);
        foodRadio.setEnabled(enabled);
    }

    /**
     * Uses the same start rules as loadMenu, but for RefreshTask, and passes no arguments.
     */
    private void refreshData() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.PENDING) {
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
            } else if (refreshTask == null || refreshTask.getStatus() == AsyncTask.Status.FINISHED) {
                refreshTask = new RefreshTask();

                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * Checks and shows the first non-empty tab in food, drink, dessert order. If all three are
     * empty, the list keeps whatever adapter it had before.
     */
    private void updateCategoryView() {
        if (foodCategories.size() != 0) {
            foodRadio.setChecked(true);
            populateCategories(foodCategories);
        } else if (drinkCategories.size() != 0) {
            drinkRadio.setChecked(true);
            populateCategories(drinkCategories);
        } else if (dessertCategories.size() != 0) {
            dessertRadio.setChecked(true);
            populateCategories(dessertCategories);
        }

        // The has-menu-items flag alone decides between the list and the empty view, whether or not
        // any category loaded.
        if (app.hasMenuItems()) {
            menuListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            menuListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // The tabs are re-enabled on every update, which undoes an earlier disable caused by a
        // "No" response.
        setCategoryEnabled(true);
    }

    @Override
    protected void setupViews(View mView) {
        app = (AldaLixApplication) getActivity().getApplicationContext();


        ((HomeActivity) getActivity()).hideBottomBar();

        backButton = (ImageButton) mView.findViewById(R.id.actionbar_ib_back);

        prefs = new UserSession(getActivity());

        updateHeaderVisibility();

        // Fresh lists on each view setup. Their contents come either from the cache or from the
        // load below.
        foodCategories = new ArrayList<>();
        drinkCategories = new ArrayList<>();
        dessertCategories = new ArrayList<>();
        categoryNames = new ArrayList<>();
        itemsByCategory = new HashMap<>();

        menuCheckBox = (CheckBox) mView.findViewById(R.id.actionbar_cb_menu);
        categoryGroup = (RadioGroup) mView.findViewById(R.id.fragment_menu_rg_category);

        foodRadio = (RadioButton) mView.findViewById(R.id.fragment_menu_rb_food);
        drinkRadio = (RadioButton) mView.findViewById(R.id.fragment_menu_rb_drink);
        dessertRadio = (RadioButton) mView.findViewById(R.id.fragment_menu_rb_dessert);

        TextView titleView = (TextView) mView.findViewById(R.id.actionbar_tv_title);
        titleView.setText(prefs.getTitle());

        menuListView = (FloatingGroupExpandableListView) mView.findViewById(
                R.id.fragment_menu_exp_lv);

        emptyView = (TextView) mView.findViewById(R.id.fragment_tv_empty);

        // reuse the lists cached in the activity, load them only once
        if (app.getMenuBrowseMode() == 0) {
            if (((HomeActivity) getActivity()).cachedFood.size() == 0) {
                // "1" becomes args[0] of MenuLoadTask, the is_available value sent with the fetch.
                loadMenu("1");
            } else {
                // Elements are copied into separate local lists, so clearing the local lists in a
                // later load leaves the cache lists intact.
                foodCategories.addAll(((HomeActivity) getActivity()).cachedFood);
                drinkCategories.addAll(((HomeActivity) getActivity()).cachedDrinks);
                dessertCategories.addAll(((HomeActivity) getActivity()).cachedDesserts);

                updateCategoryView();
            }
        } else {
            if (((HomeActivity) getActivity()).cachedAllFood.size() == 0) {
                loadMenu("1");
            } else {
                foodCategories.addAll(((HomeActivity) getActivity()).cachedAllFood);
                drinkCategories.addAll(((HomeActivity) getActivity()).cachedAllDrinks);
                dessertCategories.addAll(((HomeActivity) getActivity()).cachedAllDesserts);

                updateCategoryView();
            }
        }

        // The listeners are attached after the initial tab check, so a setup from the cache fills
        // the list only through updateCategoryView.
        categoryGroup.setOnCheckedChangeListener(this);
        menuCheckBox.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Groups are addressed by index from 0 to categoryNames.size() - 1, which matches the adapter
     * built in populateCategories.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // checked collapses all groups, unchecked expands them
        if (isChecked) {
            for (int i = 0; i < categoryNames.size(); i++) {
                menuListView.collapseGroup(i);
            }
        } else {
            for (int i = 0; i < categoryNames.size(); i++) {
                menuListView.expandGroup(i);
            }
        }
    }

    /**
     * Rebuilds the list for the newly checked tab. The setChecked calls re-check the same button
     * and leave the selection unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == foodRadio.getId()) {
            foodRadio.setChecked(true);
            populateCategories(foodCategories);
        } else if (checkedId == drinkRadio.getId()) {
            drinkRadio.setChecked(true);
            populateCategories(drinkCategories);
        } else if (checkedId == dessertRadio.getId()) {
            dessertRadio.setChecked(true);
            populateCategories(dessertCategories);
        }
    }

    /**
     * Finds the tapped item by its group's name and then by child index. If its customizable value
     * equals the alert_yes string, ignoring case, the customise screen opens with the item's size
     * id; otherwise the detail screen opens with an empty size id. Returns false, so the click is
     * not reported as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        if (getString(R.string.alert_yes).equalsIgnoreCase(itemsByCategory.get(
                categoryNames.get(groupPosition)).get(childPosition).getCustomizable()))
            openItemDetail(itemsByCategory.get(categoryNames.get(groupPosition)).get(childPosition).getMenuId(),
                    itemsByCategory.get(categoryNames.get(groupPosition)).get(childPosition).getMenuItemSizeId(), true);
        else
            openItemDetail(itemsByCategory.get(categoryNames.get(groupPosition)).get(childPosition).getMenuId(),
                    "", false);
        return false;
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(getActivity(), v);

        // ignore repeated clicks within a second
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // When another fragment is on top of the container, it is popped. When this fragment is on
        // top, the choice depends on the table id, restaurant type and order settings. With a
        // table id set, or for takeout without one, a non-zero order type clears the cart. For
        // other restaurant types without a table id, only order mode 0 with cart items and a table
        // number clears it. Every remaining case asks to confirm clearing and returns to the home
        // tab.
        if (v == backButton) {
            if (getFragmentManager().findFragmentById(
                    R.id.activity_home_container) instanceof MenuFragment) {
                // "No table id" means either an empty value or "0".
                if (TextUtils.isEmpty(prefs.getTableId())
                        || prefs.getTableId().equalsIgnoreCase("0")) {
                    if (app.getRestaurantType().equalsIgnoreCase(getString(R.string.restaurant_type_takeout))) {
                        if (prefs.getOrderType() != 0)
                            ((HomeActivity) getActivity()).clearCart();
                        else {
                            ((HomeActivity) getActivity()).confirmClearCart();
                            ((HomeActivity) getActivity()).popToHomeTab();
                        }
                    } else {
                        if (prefs.getOrderMode() == 0) {
                            if ((prefs.getCartCount() != 0)
                                    && !TextUtils.isEmpty(prefs.getTableNumber()) && !prefs.getTableNumber().equalsIgnoreCase("0"))
                                ((HomeActivity) getActivity()).clearCart();
                            else {
                                ((HomeActivity) getActivity()).confirmClearCart();
                                ((HomeActivity) getActivity()).popToHomeTab();
                            }
                        } else {
                            ((HomeActivity) getActivity()).confirmClearCart();
                            ((HomeActivity) getActivity()).popToHomeTab();
                        }
                    }
                } else {
                    if (prefs.getOrderType() != 0)
                        ((HomeActivity) getActivity()).clearCart();
                    else {
                        ((HomeActivity) getActivity()).confirmClearCart();
                        ((HomeActivity) getActivity()).popToHomeTab();
                    }
                }
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    /**
     * Only RUNNING tasks are cancelled, with interruption. After cancel, AsyncTask calls
     * onCancelled instead of onPostExecute, so their results are not applied.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (menuLoadTask != null && menuLoadTask.getStatus() == AsyncTask.Status.RUNNING)
            menuLoadTask.cancel(true);

        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING)
            refreshTask.cancel(true);
    }

    /**
     * When the fragment is shown again, it refreshes the app reference, hides the bottom bar and
     * reapplies the tab and back-button visibility. Any exception is dropped, which leaves the
     * screen as it was.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        if (!hidden) {
            try {

                app = (AldaLixApplication) getActivity().getApplicationContext();

                ((HomeActivity) getActivity()).hideBottomBar();

                updateHeaderVisibility();
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
