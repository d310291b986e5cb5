/*
 * Shows the user's cart and, for venues that are not takeout, their open tab, with a radio group
 * to switch between the two, and drives ordering and paying from one button. Each network call
 * runs in its own AsyncTask, started by a small launcher method that keeps a single instance per
 * kind, and every task posts its result back into shared state. listItems is the list the adapter
 * displays; it is refilled from cartItems or tabItems, and showingTab records which one is shown
 * and picks the promo model and the button label. For dine-in or bar, setupViews loads the cart,
 * which can then load the tab; the isFromLogin, hasArguments and needsRefresh flags decide which
 * view that load lands on. Ordering runs from the order button through a confirm dialog, then a
 * tab check, then either the clear-cart request (which reloads the tab) or order confirmation
 * (which opens checkout).
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.CustomComponents.ScrollableListView;
import com.aldalix.AldaLixApplication;
import com.aldalix.adapter.CartAdapter;
import com.aldalix.model.CartData;
import com.aldalix.model.CartItem;
import com.aldalix.network.ApplyPromotion;
import com.aldalix.network.CartLoader;
import com.aldalix.network.MyOrdersRequest;
import com.aldalix.network.OrderCompletedCheckApi;
import com.aldalix.network.OrderConfirmApi;
import com.aldalix.network.OrderLoader;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

/**
 * Acts as its own listener for the order button and for switches between the cart and tab radios.
 */
public class MyCartFragment extends ActionBarFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private static final String TAG = MyCartFragment.class.getSimpleName();

	private ImageButton backButton;
	private TextView titleText;
	private TextView orderButton;
	private TextView emptyText;
	private LinearLayout promoLayout;
	private ImageView promoImage;
	private TextView promoTitle;
	private TextView promoId;
	private TextView promoPrice;
	private ScrollableListView listView;
	/**
	 * The adapter is built on listItems, so the code refills that list in place with clear and
	 * addAll and never replaces it; a new list would leave the adapter showing stale rows.
	 */
	private CartAdapter listAdapter;
	public ArrayList<CartItem> listItems;
	/**
	 * Last loaded cart contents, kept so switching back to the cart radio needs no network call.
	 */
	public ArrayList<CartItem> cartItems;
	/**
	 * Last loaded tab contents, used by showTabItems.
	 */
	private ArrayList<CartItem> tabItems;
	/**
	 * Task handles are kept so each launcher can refuse to start a second copy while one runs, and
	 * so onDestroyView can cancel them.
	 */
	private CartLoadTask cartTask;
	private ClearCartTask clearCartTask;
	private ConfirmOrderTask confirmTask;
	private TabLoadTask tabTask;
	private CheckTabTask checkTabTask;
	/**
	 * cartModel feeds the cart promo banner, tabModel the tab banner and checkout for dine-in, and
	 * takeoutModel checkout for takeout.
	 */
	private CartData cartModel;
	private CartData tabModel;
	private CartData takeoutModel;
	private ArrayList<CartItem> takeoutItems;
	private RadioGroup radioGroup;
	private RadioButton cartRadio;
	private RadioButton tabRadio;
	private TextView tabCount;
	private FrameLayout radioFrame;
	private PromoLoadTask promoTask;
	/**
	 * One dialog shared by every task: each onPreExecute overwrites it and each onPostExecute
	 * dismisses whatever is showing, including TabLoadTask, which opens none of its own.
	 */
	private Dialog progressDialog;
	/**
	 * Zero means no tab has been opened yet; TabLoadTask reads the session's tab id when the first
	 * order succeeds.
	 */
	public int tabId = 0;
	private UserSession session;
	/**
	 * Set from the "isFromLogin" argument; together with hasArguments and needsRefresh it makes
	 * CartLoadTask go on to load the tab, and all three are cleared once a view has been chosen or
	 * the user acts.
	 */
	public boolean isFromLogin = false;
	public boolean wasFromLogin = false;
	public boolean needsRefresh = false;
	public boolean hasArguments = false;
	public boolean userSwitched = false;
	/**
	 * Set when the order button starts an order, so TabLoadTask knows to show the thank-you alert
	 * and switch to the tab.
	 */
	public boolean isOrdering = false;
	private AldaLixApplication app;
	/**
	 * Elapsed-realtime stamp of the last accepted click, used for the one-second debounce in
	 * onClick.
	 */
	private long lastClickTime = 0;

	/**
	 * Same launcher pattern as the other loaders: a PENDING task is executed, a new one is made
	 * when there is none or the last FINISHED, and while one is RUNNING neither branch matches, so
	 * the call is silently ignored. With no network only an alert is shown.
	 */
	private void clearCart() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (clearCartTask != null
					&& clearCartTask.getStatus() == AsyncTask.Status.PENDING) {
				clearCartTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else if (clearCartTask == null
					|| clearCartTask.getStatus() == AsyncTask.Status.FINISHED) {
				clearCartTask = new ClearCartTask();
				clearCartTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Starts CartLoadTask under the single-instance rule described for clearCart.
	 */
	private void loadCart() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (cartTask != null
					&& cartTask.getStatus() == AsyncTask.Status.PENDING) {
				cartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else if (cartTask == null
					|| cartTask.getStatus() == AsyncTask.Status.FINISHED) {
				cartTask = new CartLoadTask();
				cartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Starts CheckTabTask, which must succeed before the cart is sent or the tab is paid.
	 */
	private void checkTab() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (checkTabTask != null
					&& checkTabTask.getStatus() == AsyncTask.Status.PENDING) {
				checkTabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else if (checkTabTask == null
					|| checkTabTask.getStatus() == AsyncTask.Status.FINISHED) {
				checkTabTask = new CheckTabTask();
				checkTabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Starts ConfirmOrderTask, which opens checkout on success.
	 */
	private void submitCart() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (confirmTask != null
					&& confirmTask.getStatus() == AsyncTask.Status.PENDING) {
				confirmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else if (confirmTask == null
					|| confirmTask.getStatus() == AsyncTask.Status.FINISHED) {
				confirmTask = new ConfirmOrderTask();
				confirmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * showingTab is set before showPromoBanner and refreshOrderButton because both read it to
	 * choose the tab model and the pay label.
	 */
	private void showTabItems() {
		emptyText.setText(getString(R.string.fragment_empty_order));
		listItems.clear();
		hideTabCount();
		listItems.addAll(tabItems);
		showingTab = true;
		listAdapter.setRecommendMode(showingTab);
		showPromoBanner();
		listAdapter.notifyDataSetChanged();
		refreshOrderButton();
	}

	/**
	 * Rebuilds the cart view from cartItems without a network call; updateCartVisibility runs
	 * while showingTab may still be true, so the promo shown follows the old mode until the next
	 * update.
	 */
	private void showCartItems() {
		listItems.clear();
		updateCartVisibility();
		updateTabCount();
		// Takeout venues use the empty-order text here, other venues the empty-cart text.
		if (!app.getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout))) {
			emptyText.setText(getString(R.string.fragment_empty_cart));
		} else {
			emptyText.setText(getString(R.string.fragment_empty_order));
		}
		listItems.clear();
		listItems.addAll(cartItems);
		showingTab = false;
		listAdapter.setRecommendMode(showingTab);
		refreshOrderButton();
		updateCartButton();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Visibility follows listItems size first, then the label is chosen: pay on the tab, order on
	 * the cart.
	 */
	private void refreshOrderButton() {
		updateOrderButton();
		if (showingTab) {
			orderButton.setText(getActivity().getString(R.string.fragment_my_cart_pay));
		} else {
			orderButton.setText(getActivity().getString(R.string.fragment_my_cart_order));
		}
	}

	/**
	 * Passes the first promotion of the relevant model to checkout as "orderModel". If that model
	 * has no promotions, get(0) throws, the catch only logs it, and checkout opens without the
	 * argument.
	 */
	private void openCheckout() {
		CheckoutFragment fragment = new CheckoutFragment();
		Bundle args = new Bundle();
		if (app.getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout))) {
			// For takeout the visible rows are copied into a new list and handed to the
			// application, and cartModel is pointed at takeoutModel.
			takeoutItems = new ArrayList<CartItem>();
			takeoutItems.addAll(listItems);
			cartModel = takeoutModel;
			app.setTakeoutItems(takeoutItems);
			try {
				args.putParcelable("orderModel", cartModel.getPromotions().get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				args.putParcelable("orderModel", tabModel.getPromotions().get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		fragment.setArguments(args);
		((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
	}

	// Subscribes to the tab channel and notifies the venue channel that the order was sent
	private void trackOrder() {
		// The tab channel name joins user id, venue name and tab id with underscores; the venue
		// channel defaults to user id and venue name when none has been stored yet.
		if (app.isPubnubEnabled()) {
			app.setCurrentChannel(session.getUserId() + "_" + session.getVenueName() + "_" + session.getTabId());
			app.subscribeChannel(getActivity(), app.getCurrentChannel());
			if (app.getLastChannel().length() == 0) {
				app.setLastChannel(session.getUserId() + "_" + session.getVenueName());
			}
			app.publishMessage(app.getLastChannel(), "Order Dispatched");
		}
	}

	/**
	 * Loads the cart off the main thread with a progress dialog; exceptions from the loader are
	 * only logged, and onPostExecute then reads the loader's status.
	 */
	private class CartLoadTask extends AsyncTask<Void, Void, Void> {

		private CartLoader worker;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				worker = new CartLoader(getActivity());
				worker.load();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Skips all UI work if the activity was destroyed while the request ran.
			if (!getActivity().isDestroyed()) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (!isCancelled()) {
					// Status 1 is treated as success; any other status empties both lists and the
					// cart promotions.
					if (worker.getStatus() == 1) {
						cartModel = worker.getCartData();
						takeoutModel = new CartData();
						takeoutModel = worker.getCartData();
						app.setCartData(worker.getCartData());
						// cartItems and listItems are both refilled from the same model items, and
						// the view is forced to cart mode.
						listItems.clear();
						cartItems.clear();
						cartItems.addAll(cartModel.getItems());
						listItems.addAll(cartModel.getItems());
						showingTab = false;
						listAdapter.setRecommendMode(showingTab);
						((HomeActivity) getActivity()).updateCartCount();
						listAdapter.notifyDataSetChanged();
						AppUtils.resizeListViewHeight(listView);
						updateCartButton();
						updateOrderButton();
						updateCartVisibility();
					} else {
						listItems.clear();
						cartItems.clear();
						listAdapter.notifyDataSetChanged();
						cartModel.getPromotions().clear();
						updateCartVisibility();
						// The message is lowercased first, so any reply containing "empty" in any
						// case is treated as an empty cart and raises no alert.
						if (!worker.getMessage().toLowerCase().contains("empty")) {
							AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
									worker.getMessage());
						}
					}

					// Takeout venues have no tab, so only other venues chain the tab load.
					if (!app.getRestaurantType().equalsIgnoreCase(getString(R.string.restaurant_type_takeout))) {
						try {
							// Only on first entry (arguments, login or no-argument refresh) is the
							// tab loaded after the cart. isFromLogin and hasArguments are cleared
							// once that load has chosen the view.
							if (hasArguments || isFromLogin || needsRefresh) {
								loadTabOrder();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Shows or hides the empty text from the final listItems size after any branch
					// above.
					updateEmptyText();
				}
			}
		}
	}

	/**
	 * Loads the open tab; it opens no dialog of its own but dismisses the shared one, which a
	 * preceding task may have left showing.
	 */
	private class TabLoadTask extends AsyncTask<Void, Void, Void> {

		private OrderLoader worker;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				worker = new OrderLoader(getActivity());
				worker.load();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!getActivity().isDestroyed()) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (!isCancelled()) {
					if (worker.getStatus() == 1) {
						if (isOrdering && tabId == 0) {
							// If this is the first order, the tabId will be created
							tabId = session.getTabId();
							AppUtils.showAlertDialog(getActivity(), getString(R.string.alert_eatoutwith_title),
									getString(R.string.alert_my_cart_thank_you));
						}
						// On success the tab replaces both tabItems and the visible list before
						// the branch below chooses which radio ends up checked.
						tabModel = worker.getOrderData();
						tabItems.clear();
						listItems.clear();
						tabItems.addAll(tabModel.getItems());
						listItems.addAll(tabModel.getItems());
						showingTab = true;
						listAdapter.setRecommendMode(showingTab);
						((HomeActivity) getActivity()).updateCartCount();
						// Checking a radio that was not already checked fires onCheckedChanged,
						// which clears the flags and shows that list; the login or arguments
						// branch then also calls showTabItems directly.
						if (isOrdering) {
							// Right after the user placed an order
							tabRadio.setChecked(true);
						} else if (hasArguments || isFromLogin) {
							listAdapter.notifyDataSetChanged();
							showPromoBanner();
							AppUtils.resizeListViewHeight(listView);
							tabRadio.setChecked(true);
							showTabItems();
							refreshOrderButton();
						} else {
							showCartItems();
							cartRadio.setChecked(true);
						}
						// Cleared so later tab reloads, such as the one after clearing the cart,
						// do not switch the view again.
						isFromLogin = false;
						hasArguments = false;
						updateEmptyText();
					} else {
						// A reply mentioning "no order" means there is no tab yet and raises no
						// alert.
						if (!worker.getMessage().toLowerCase().contains("no order")) {
							AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
									worker.getMessage());
						}
						listItems.clear();
						listAdapter.notifyDataSetChanged();
						refreshOrderButton();
						// On first entry with no tab, the view falls back to the cart radio.
						if (isFromLogin || hasArguments || needsRefresh) {
							showCartItems();
							updateEmptyText();
							cartRadio.setChecked(true);
						}
					}

					// needsRefresh applies to one load only and is cleared here whatever the
					// result.
					if (needsRefresh) {
						needsRefresh = false;
						if (radioGroup.getCheckedRadioButtonId() == tabRadio.getId()) {
							updateEmptyText();
						}
					}
				}
			}
		}
	}

	/**
	 * Checks the tab's state on the server before ordering or paying. On status 1 the checked
	 * radio decides the next step: the cart radio sends the cart through clearCart, the tab radio
	 * pays through submitCart.
	 */
	private class CheckTabTask extends AsyncTask<Void, Void, Void> {

		private OrderCompletedCheckApi worker;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				worker = new OrderCompletedCheckApi(getActivity());
				worker.checkOrderCompleted();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!getActivity().isDestroyed()) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (!isCancelled()) {
					if (worker.getStatusCode() == 1) {
						if (radioGroup.getCheckedRadioButtonId() == cartRadio.getId()) {
							clearCart();
						} else {
							submitCart();
						}
					} else {
						// A pending order asks the user to wait; a missing pending record means
						// the venue closed the tab, and that alert sends the user home.
						if (worker.isPending()) {
							AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
									getString(R.string.alert_please_wait_to_confirm_your_order));
						} else if (worker.isNoPendingRecord()) {
							AppUtils.showAlertAndGoHome(getActivity(), getString(R.string.app_name),
									getString(R.string.alert_your_venue_has_closed_tab));
						} else {
							AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
									worker.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Applies a promotion, then reloads the cart unless cancelled; the reload runs whatever the
	 * apply call returned, so the cart is refreshed either way.
	 */
	private class PromoLoadTask extends AsyncTask<Void, Void, Void> {

		private ApplyPromotion worker;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				worker = new ApplyPromotion(getActivity());
				worker.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!getActivity().isDestroyed()) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (!isCancelled()) {
					loadCart();
				}
			}
		}
	}

	/**
	 * Sends the cart request that turns the cart into tab items. On success it reloads the tab,
	 * empties the cart lists, zeroes the tab and takeout counts, refreshes the badges and
	 * publishes the order on the channel.
	 */
	private class ClearCartTask extends AsyncTask<Void, Void, Void> {

		private MyOrdersRequest worker;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				worker = new MyOrdersRequest(getActivity());
				worker.fetchOrders();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!getActivity().isDestroyed()) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (!isCancelled()) {
					if (worker.getStatusCode() == 1) {
						// Starts first and runs asynchronously, so its result arrives after the
						// cart has been cleared below.
						loadTabOrder();
						cartItems.clear();
						listItems.clear();
						listAdapter.notifyDataSetChanged();
						updateEmptyText();
						session.setCartTotal(session.getCartTotal());
						session.setTabCount(0);
						session.setTakeoutCount(0);
						((HomeActivity) getActivity()).updateCartCount();
						updateTabCount();
						updateCartButton();
						trackOrder();
					} else {
						// Replies containing "empty" in any case raise no alert, matching
						// CartLoadTask.
						if (!worker.getMessage().toLowerCase().contains("empty")) {
							AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
									worker.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Confirms the order for payment; status 1 opens checkout with the tab's first promotion.
	 */
	private class ConfirmOrderTask extends AsyncTask<Void, Void, Void> {

		private OrderConfirmApi worker;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				worker = new OrderConfirmApi(getActivity());
				worker.confirmOrder();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!getActivity().isDestroyed()) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (!isCancelled()) {
					if (worker.getStatusCode() == 1) {
						openCheckout();
					} else {
						if (worker.isPending()) {
							AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
									getString(R.string.alert_please_wait_to_confirm_your_order));
						} else {
							AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
									worker.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Dine-in and bar never show the promo banner; every other venue type shows it and lets
	 * updatePromoBanner decide from the promotions.
	 */
	public void updateCartVisibility() {
		if (app.getRestaurantType().equalsIgnoreCase(getString(R.string.restaurant_type_dine_in))
				|| app.getRestaurantType().equalsIgnoreCase(getString(R.string.restaurant_type_bar))) {
			promoLayout.setVisibility(View.GONE);
		} else {
			promoLayout.setVisibility(View.VISIBLE);
			updatePromoBanner();
		}
	}

	/**
	 * Order confirmation dialog that cannot be cancelled by tapping outside it. Yes runs checkTab
	 * when the session already has a tab, otherwise sends the cart at once with clearCart. Cancel
	 * does nothing, leaving isOrdering as onClick set it. mContext is cast to Activity, so it must
	 * be one, and the dialog is skipped while that activity is finishing.
	 */
	public void showAlert(final Context mContext, final String strTitle,
								 String strMsg) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle(strTitle);
		alertDialog.setCancelable(false);
		// An empty or null message falls back to the generic something-went-wrong text.
		if (TextUtils.isEmpty(strMsg)) {
			alertDialog.setMessage(mContext
						.getString(R.string.alert_something_went_wrong));
		} else {
			alertDialog.setMessage(strMsg);
		}

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.alert_yes),
								new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (session.getTabId() != 0) {
										checkTab();
									} else {
										clearCart();
									}
								}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.alert_cancel),
								new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
			});

		if (!((Activity) mContext).isFinishing()) {
			alertDialog.show();
		}
	}

	/**
	 * Wires the views, creates the three item lists and empty models, reads the arguments into the
	 * entry flags, then chooses the load path by venue type.
	 */
	@Override
	protected void setupViews(View view) {
		((HomeActivity) getActivity()).hideBottomBar();
		((HomeActivity) getActivity()).showMenuLayout();
		session = new UserSession(getActivity());
		backButton = (ImageButton) view.findViewById(R.id.actionbar_ib_back);
		backButton.setVisibility(View.INVISIBLE);
		app = (AldaLixApplication) getActivity().getApplicationContext();
		final UserSession session = new UserSession(getActivity());
		titleText = (TextView) view.findViewById(R.id.actionbar_tv_title);
		titleText.setText(session.getVenueName());
		orderButton = (TextView) view.findViewById(R.id.fragment_my_cart_tv_order);
		emptyText = (TextView) view.findViewById(R.id.fragment_tv_empty);
		emptyText.setText(getString(R.string.fragment_empty_cart));
		promoLayout = (LinearLayout) view.findViewById(R.id.fragment_my_cart_ll_promo);
		promoImage = (ImageView) view.findViewById(R.id.fragment_my_cart_iv_promo_image);
		promoId = (TextView) view.findViewById(R.id.fragment_my_cart_tv_promo_id);
		promoTitle = (TextView) view.findViewById(R.id.fragment_my_cart_tv_promo_title);
		promoPrice = (TextView) view.findViewById(R.id.fragment_my_cart_tv_promo_price);
		radioGroup = (RadioGroup) view.findViewById(R.id.fragment_my_cart_rg);
		cartRadio = (RadioButton) view.findViewById(R.id.fragment_my_cart_rb_my_cart);
		tabRadio = (RadioButton) view.findViewById(R.id.fragment_my_cart_rb_my_tab);
		tabCount = (TextView) view.findViewById(R.id.fragment_my_cart_tv_my_tab_count);
		radioFrame = (FrameLayout) view.findViewById(R.id.fragment_my_cart_fl_radio_group);
		radioFrame.setVisibility(View.VISIBLE);
		promoLayout.setVisibility(View.GONE);
		listView = (ScrollableListView) view.findViewById(R.id.fragment_my_cart_lv);
		listItems = new ArrayList<CartItem>();
		cartItems = new ArrayList<CartItem>();
		tabItems = new ArrayList<CartItem>();
		// The adapter also receives this fragment and the shared listItems list.
		listAdapter = new CartAdapter(this, listItems);
		listAdapter.setRecommendMode(showingTab);
		listView.setAdapter(listAdapter);
		AppUtils.resizeListViewHeight(listView);

		orderButton.setOnClickListener(this);
		updateCartButton();
		hideTabCount();
		updateTabCount();

		// Empty models keep the promotion checks from reading null before the first load returns.
		cartModel = new CartData();
		tabModel = new CartData();

		tabId = session.getTabId();
		Bundle args = getArguments();
		// Any arguments bundle counts as arguments; with none, needsRefresh is set so the cart
		// load still chains the tab load.
		if (args != null) {
			isFromLogin = args.getBoolean("isFromLogin", false);
			wasFromLogin = args.getBoolean("isFromLogin", false);
			hasArguments = true;
			needsRefresh = false;
			isOrdering = false;
			userSwitched = false;
		} else {
			isFromLogin = false;
			hasArguments = false;
			needsRefresh = true;
			isOrdering = false;
			userSwitched = false;
		}

		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(getString(R.string.fragment_empty_cart));
		// Takeout hides the cart and tab radios since there is no tab; other venues load the cart
		// and only then start listening for radio changes.
		if (app.getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout))) {
			radioGroup.setVisibility(View.GONE);
			radioFrame.setVisibility(View.GONE);
			// With pending notifications, the takeout cart is rebuilt from the cart data held by the
			// application, with no network call. Otherwise the promotion is applied first, and
			// that task then loads the cart.
			if (app.getPendingNotifications() != 0) {
				backButton.setVisibility(View.VISIBLE);
				takeoutModel = app.getCartData();
				listItems.addAll(takeoutModel.getItems());
				cartItems.addAll(takeoutModel.getItems());
				cartModel = app.getCartData();
				takeoutItems = takeoutModel.getItems();
				// Quantities are stored as strings and summed: items with "2" and "3" give a cart
				// count of 5; a quantity that is not a number throws NumberFormatException.
				int count = 0;
				for (int i = 0; i < takeoutItems.size(); i++) {
					count += Integer.parseInt(takeoutItems.get(i).getQuantity());
				}
				session.setCartCount(count);
				emptyText.setVisibility(View.GONE);
				listAdapter.notifyDataSetChanged();
				showingTab = false;
				listAdapter.setRecommendMode(showingTab);
				((HomeActivity)getActivity()).updateCartCount();
				listAdapter.notifyDataSetChanged();
				AppUtils.resizeListViewHeight(listView);
				updateCartButton();
				updateCartVisibility();
			} else {
				loadPromo();
				backButton.setVisibility(View.INVISIBLE);
			}
		} else {
			// The radio listener is attached after the load starts, so setting the radios in
			// setupViews fires no change event.
			loadCart();
			radioGroup.setVisibility(View.VISIBLE);
			radioFrame.setVisibility(View.VISIBLE);
			radioGroup.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Uses only the first promotion and only when its code is not empty; the cart side also needs
	 * at least one cart item. The code is uppercased, so "save10" shows as "SAVE10", and its type
	 * picks the red icon.
	 */
	public void updatePromoBanner() {
		if (!showingTab) {
			if (cartItems.size() != 0 && cartModel.getPromotions().size() != 0
					&& !TextUtils.isEmpty(cartModel.getPromotions().get(0).getCode())) {
				promoLayout.setVisibility(View.VISIBLE);
				promoPrice.setText(getActivity().getString(
						R.string.fragment_my_tab_promotion_discount,
						cartModel.getPromotions().get(0).getDiscount()));
				promoTitle.setText(cartModel.getPromotions().get(0).getTitle());
				promoId.setText(getActivity().getString(R.string.fragment_my_tab_promotion_id,
						cartModel.getPromotions().get(0).getCode().toUpperCase()));
				promoImage.setImageResource(AppUtils.getRedIconRes(cartModel.getPromotions().get(0).getType()));
			} else {
				promoLayout.setVisibility(View.GONE);
			}
		} else {
			if (tabModel.getPromotions().size() != 0
					&& !TextUtils.isEmpty(tabModel.getPromotions().get(0).getCode())) {
				promoLayout.setVisibility(View.VISIBLE);
				promoPrice.setText(getActivity().getString(
						R.string.fragment_my_tab_promotion_discount,
						tabModel.getPromotions().get(0).getDiscount()));
				promoTitle.setText(tabModel.getPromotions().get(0).getTitle());
				promoId.setText(getActivity().getString(R.string.fragment_my_tab_promotion_id,
						tabModel.getPromotions().get(0).getCode().toUpperCase()));
				promoImage.setImageResource(AppUtils.getRedIconRes(tabModel.getPromotions().get(0).getType()));
			} else {
				promoLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes the banner visible, then updatePromoBanner may hide it again when there is no usable
	 * promotion.
	 */
	public void showPromoBanner() {
		promoLayout.setVisibility(View.VISIBLE);
		updatePromoBanner();
	}

	/**
	 * Takeout shows the button only with a non-zero takeout count, other venues only with a
	 * non-zero cart total, both read from the session.
	 */
	public void updateCartButton() {
		orderButton.setVisibility(View.VISIBLE);
		if (app.getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout))) {
			if (session.getTakeoutCount() != 0) {
				orderButton.setVisibility(View.VISIBLE);
			} else {
				orderButton.setVisibility(View.GONE);
			}
		} else {
			if (session.getCartTotal() != 0) {
				orderButton.setVisibility(View.VISIBLE);
			} else {
				orderButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the button only while the visible list has rows.
	 */
	public void updateOrderButton() {
		if (listItems.size() != 0) {
			orderButton.setVisibility(View.VISIBLE);
		} else {
			orderButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A zero tab count hides the badge but keeps its space because INVISIBLE is used instead of
	 * GONE.
	 */
	public void updateTabCount() {
		if (session.getTabCount() == 0) {
			tabCount.setVisibility(View.INVISIBLE);
		} else {
			tabCount.setText(String.valueOf(session.getTabCount()));
			tabCount.setVisibility(View.VISIBLE);
		}
	}

	public void hideTabCount() {
		tabCount.setVisibility(View.INVISIBLE);
	}

	/**
	 * False means the cart is shown, true the tab; it drives the adapter mode, the promo model and
	 * the button label.
	 */
	private boolean showingTab = false;

	/**
	 * Public launcher for TabLoadTask under the same single-instance rule as clearCart.
	 */
	public void loadTabOrder() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (tabTask != null
					&& tabTask.getStatus() == AsyncTask.Status.PENDING) {
				tabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else if (tabTask == null
					|| tabTask.getStatus() == AsyncTask.Status.FINISHED) {
				tabTask = new TabLoadTask();
				tabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Public launcher for PromoLoadTask, which reloads the cart when it finishes.
	 */
	public void loadPromo() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (promoTask != null
					&& promoTask.getStatus() == AsyncTask.Status.PENDING) {
				promoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else if (promoTask == null
					|| promoTask.getStatus() == AsyncTask.Status.FINISHED) {
				promoTask = new PromoLoadTask();
				promoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Shows the empty text only when the visible list has no rows.
	 */
	public void updateEmptyText() {
		if (listItems.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_cart, container, false);
	}

	/**
	 * Cancels only tasks that are RUNNING; a cancelled AsyncTask gets onCancelled instead of
	 * onPostExecute, so its UI updates are skipped. The shared dialog is dismissed last so it does
	 * not outlive the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (app.getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout))) {
			((HomeActivity) getActivity()).resetOrderData();
		}
		if (cartTask != null && cartTask.getStatus() == AsyncTask.Status.RUNNING) {
			cartTask.cancel(true);
		}
		if (promoTask != null && promoTask.getStatus() == AsyncTask.Status.RUNNING) {
			promoTask.cancel(true);
		}
		if (clearCartTask != null && clearCartTask.getStatus() == AsyncTask.Status.RUNNING) {
			clearCartTask.cancel(true);
		}
		if (tabTask != null && tabTask.getStatus() == AsyncTask.Status.RUNNING) {
			tabTask.cancel(true);
		}
		if (checkTabTask != null && checkTabTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkTabTask.cancel(true);
		}
		if (confirmTask != null && confirmTask.getStatus() == AsyncTask.Status.RUNNING) {
			confirmTask.cancel(true);
		}
		if (listAdapter != null) {
			listAdapter.cancelTasks();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Fires for user taps and for the setChecked calls in TabLoadTask. It clears every entry flag
	 * and isOrdering and marks a user switch, then shows the list for the checked radio.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		isFromLogin = false;
		needsRefresh = false;
		hasArguments = false;
		userSwitched = true;
		isOrdering = false;
		if (checkedId == cartRadio.getId()) {
			showCartItems();
		} else {
			showTabItems();
		}
		updateEmptyText();
	}

	/**
	 * Debounce: taps at 5000 and 5600 ms elapsed leave the second one ignored; lastClickTime moves
	 * only on accepted taps, so a third at 6100 ms passes, since 1100 is not under 1000.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		AppUtils.hideKeyboard(getActivity(), v);

		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}

		lastClickTime = SystemClock.elapsedRealtime();

		// Flags are reset first. Takeout goes straight to checkout, the cart view asks for
		// confirmation, and the tab view checks the tab before paying.
		if (v == orderButton) {
			isFromLogin = false;
			needsRefresh = false;
			hasArguments = false;
			userSwitched = false;
			isOrdering = false;
			if (app.getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout))) {
				openCheckout();
			} else if (!showingTab) {
				if (!isOrdering) {
					isOrdering = true;
					showAlert(getActivity(), getString(R.string.alert_eatoutwith_title),
							getString(R.string.alert_my_cart_order));
				}
			} else {
				isOrdering = true;
				checkTab();
			}
		}
	}

	/**
	 * Runs each time the fragment is shown again. With pending notifications on a takeout venue it
	 * locks the main menu radio, shows back and restores the takeout rows; otherwise it unlocks
	 * that radio.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			try {
				backButton.setVisibility(View.INVISIBLE);
				if (app.getPendingNotifications() != 0 && app.getRestaurantType().equalsIgnoreCase(getActivity().getString(R.string.restaurant_type_takeout))) {
					((HomeActivity) getActivity()).mainMenuRadio.setEnabled(false);
					((HomeActivity) getActivity()).mainMenuRadio.setClickable(false);
					backButton.setVisibility(View.VISIBLE);
					listItems.clear();
					listItems.addAll(takeoutItems);
					cartModel = takeoutModel;
					orderButton.setVisibility(View.VISIBLE);
				} else {
					((HomeActivity) getActivity()).mainMenuRadio.setEnabled(true);
					((HomeActivity) getActivity()).mainMenuRadio.setClickable(true);
				}
				try {
					((HomeActivity) getActivity()).hideBottomBar();
					((HomeActivity) getActivity()).showMenuLayout();

					titleText.setText(session.getVenueName());
					((HomeActivity) getActivity()).selectMainRadio(((HomeActivity) getActivity()).myCartRadio);
					// A pending chat pops the back stack down to and including the
					// RestaurantFragment entry, then the pending flag is cleared.
					if (session.isChatPending()) {
						getFragmentManager().popBackStack(RestaurantFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					session.setChatPending(false);
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
			}
		}
	}
}
